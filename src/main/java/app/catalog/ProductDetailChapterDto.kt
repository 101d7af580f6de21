/*
 * Gson model for one chapter inside a detail volume, with every field nullable and left null when
 * its key is absent.
 */
package app.catalog

import api.StringTypeAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

/**
 * isFree is an Int flag while locked is a Boolean; neither is interpreted here.
 */
data class ProductDetailChapterDto(
    @JsonAdapter(StringTypeAdapter::class)
    @SerializedName("chapterId")
    val chapterId: String? = null,
    @SerializedName("chapterName")
    val chapterName: String? = null,
    @SerializedName("sort")
    val sort: Int? = null,
    @SerializedName("chapterNo")
    val chapterNo: Int? = null,
    @SerializedName("isFree")
    val isFree: Int? = null,
    @SerializedName("locked")
    val locked: Boolean? = null,
    @SerializedName("price")
    val price: Int? = null,
)
