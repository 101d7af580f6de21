package net.lorralin

import java.io.IOException
import okhttp3.internal.http2.ErrorCode

/**
 * HTTP/2 Stream Reset Exception
 * 当HTTP/2流被重置时抛出
 */
class StreamResetException(val errorCode: ErrorCode) : IOException("stream was reset: $errorCode")
