/*
 * Describes one chapter entry of a product catalog, with its volume, ordering, access flags, price
 * and timing. Every field is nullable and defaults to null, so absent keys leave fields null.
 */
package app.catalog

import api.NullableLongAdapter
import api.StringTypeAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

/**
 * volumeId and chapterId are read through the api adapters rather than Gson's defaults, and
 * publishTime also accepts a createTime key.
 */
data class ChapterCatalogItemDto(
    @SerializedName("volumeId")
    @JsonAdapter(NullableLongAdapter::class)
    val volumeId: Long? = null,
    @SerializedName("volumeName")
    val volumeName: String? = null,
    @SerializedName("volumeSort")
    val volumeSort: Int? = null,
    @SerializedName("chapterId")
    @JsonAdapter(StringTypeAdapter::class)
    val chapterId: String? = null,
    @SerializedName("chapterName")
    val chapterName: String? = null,
    @SerializedName("sort")
    val sort: Int? = null,
    @SerializedName("isFree")
    val isFree: Int? = null,
    @SerializedName("locked")
    val locked: Boolean? = null,
    @SerializedName("price")
    val price: Int? = null,
    @SerializedName("coverUrl")
    val coverUrl: String? = null,
    @SerializedName(value = "publishTime", alternate = ["createTime"])
    val publishTime: String? = null,
)
