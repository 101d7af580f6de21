package app.catalog

import com.google.gson.annotations.SerializedName

/**
 * 加入书架请求：作品 ID
 */
data class ChapterRequest(
    @SerializedName("productId")
    val productId: Long
)
