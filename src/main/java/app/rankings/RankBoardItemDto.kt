/*
 * Holds one ranking board entry as Gson reads it from JSON. Every field is nullable and defaults
 * to null, so an entry missing any key still deserializes, and callers must handle absent values.
 * The four Long fields are parsed through NullableLongAdapter rather than Gson's default number
 * handling.
 */
package app.rankings

import app.catalog.ProductCategoryRef
import api.NullableLongAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

/**
 * Several fields accept alternate keys, so different server payloads fill the same property; for
 * example, a payload carrying only "bookName" still fills name. When one object carries more than
 * one of these keys, Gson keeps the value of whichever appears last in the JSON.
 */
data class RankBoardItemDto(
    @SerializedName(value = "productId", alternate = ["id"])
    @JsonAdapter(NullableLongAdapter::class)
    val productId: Long? = null,

    @SerializedName(value = "name", alternate = ["title", "productName", "bookName"])
    val name: String? = null,

    @SerializedName("author")
    val author: String? = null,

    @SerializedName(value = "coverUrl", alternate = ["cover", "imageUrl", "horizontalCover"])
    val coverUrl: String? = null,

    @SerializedName("moduleUrls")
    val moduleUrls: List<String>? = null,

    @SerializedName("bannerUrl")
    val bannerUrl: String? = null,

    @SerializedName("layoutType")
    val layoutType: Int? = null,

    @SerializedName("intro")
    val intro: String? = null,

    @SerializedName("recommendCopy")
    val recommendCopy: String? = null,

    @SerializedName("productType")
    val productType: Int? = null,

    @SerializedName("categoryId")
    @JsonAdapter(NullableLongAdapter::class)
    val categoryId: Long? = null,

    @SerializedName("categoryName")
    val categoryName: String? = null,

    @SerializedName("categories")
    val categories: List<ProductCategoryRef>? = null,

    @SerializedName("readCount")
    @JsonAdapter(NullableLongAdapter::class)
    val readCount: Long? = null,

    @SerializedName("collectCount")
    @JsonAdapter(NullableLongAdapter::class)
    val collectCount: Long? = null,

    @SerializedName("chapterCount")
    val chapterCount: Int? = null,

    @SerializedName("isSerializing")
    val isSerializing: Int? = null,

    @SerializedName("isHot")
    val isHot: Int? = null,

    @SerializedName("rank")
    val rank: Int? = null,

    @SerializedName("hotScore")
    val hotScore: Double? = null,

    @SerializedName("boardType")
    val boardType: String? = null,

    @SerializedName("timeRange")
    val timeRange: String? = null,
)
