package app.bookshelf

import api.NullableLongAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

/**
 * 书架条目
 * 代表一本已被用户收藏或已进入书架的作品
 */
data class AppBookshelfItemDto(
    @SerializedName("recordId")
    @JsonAdapter(NullableLongAdapter::class)
    val recordId: Long = 0,

    @SerializedName("productId")
    @JsonAdapter(NullableLongAdapter::class)
    val productId: Long = 0,

    @SerializedName("productName")
    val productName: String? = null,

    @SerializedName("coverUrl")
    val coverUrl: String? = null,

    @SerializedName("author")
    val author: String? = null,

    @SerializedName("productType")
    val productType: Int? = null,

    @SerializedName("chapterId")
    @JsonAdapter(NullableLongAdapter::class)
    val chapterId: Long? = null,

    @SerializedName("chapterName")
    val chapterName: String? = null,

    @SerializedName("sectionNum")
    val sectionNum: Int? = null,

    @SerializedName("totalChapterCount")
    val totalChapterCount: Int? = null,

    @SerializedName("readChapterCount")
    val readChapterCount: Int? = null,

    @SerializedName("payType")
    val payType: Int? = null,

    @SerializedName("coinCost")
    val coinCost: Int? = null,

    @SerializedName("favoriteTime")
    val favoriteTime: String? = null,

    @SerializedName("firstReadTime")
    val firstReadTime: String? = null,

    @SerializedName("lastReadTime")
    val lastReadTime: String? = null
)
