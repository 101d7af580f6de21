/*
 * Declares the per-stream callbacks for reset, request headers, response headers and data frames;
 * the last three return a Boolean to the caller. NO_OP accepts every event, returns true, and
 * throws away data.
 */
package net.lorralin

import okhttp3.internal.http2.ErrorCode
import okio.BufferedSource

/**
 * HTTP/2 Stream Listener Interface
 * 对应HTTP/2流监听器
 */
interface StreamListener {
    /**
     * 接收到重置帧
     */
    fun onReset(streamId: Int, errorCode: ErrorCode)

    /**
     * 接收到请求头
     */
    fun onRequest(streamId: Int, requestHeaders: List<*>): Boolean

    /**
     * 接收到响应头
     */
    fun onHeaders(streamId: Int, responseHeaders: List<*>, inFinished: Boolean): Boolean

    /**
     * 接收到数据帧
     */
    fun onData(streamId: Int, source: BufferedSource, byteCount: Int, inFinished: Boolean): Boolean

    companion object {
        /**
         * 空操作监听器实现
         */
        @JvmField
        val NO_OP: StreamListener = object : StreamListener {
            override fun onReset(streamId: Int, errorCode: ErrorCode) {}

            override fun onRequest(streamId: Int, requestHeaders: List<*>): Boolean = true

            override fun onHeaders(streamId: Int, responseHeaders: List<*>, inFinished: Boolean): Boolean = true

            override fun onData(streamId: Int, source: BufferedSource, byteCount: Int, inFinished: Boolean): Boolean {
                // Skipping byteCount bytes consumes the frame's data, so it is not left unread in
                // the source.
                source.skip(byteCount.toLong())
                return true
            }
        }
    }
}
