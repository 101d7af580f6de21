package app.bookshelf

import com.google.gson.annotations.SerializedName

/**
 * =========================================================
 * 书架删除请求
 * =========================================================
 */
data class BookshelfDeleteRequest(
    @SerializedName("tabType")
    val tabType: Int,

    @SerializedName("productIds")
    val productIds: String
)
