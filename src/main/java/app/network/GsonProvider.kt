package app.network

import com.google.gson.Gson
import com.google.gson.GsonBuilder

/**
 * 全局 Gson 管理
 */


object GsonProvider {
    /**
     * 标准全局 Gson 实例（序列化 null 字段），首次使用时创建。
     */
    val gson: Gson by lazy { buildGson() }

    /**
     * Null fields are written out as JSON nulls rather than left out.
     */
    private fun buildGson(): Gson =
        GsonBuilder()
            .serializeNulls()
            .create()
}
