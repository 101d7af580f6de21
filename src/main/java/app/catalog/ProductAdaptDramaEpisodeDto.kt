/*
 * Describes one episode of an adapted drama, tied to a chapter by chapterId and carrying its
 * chapter number, name and cover.
 */
package app.catalog

import api.StringTypeAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

/**
 * chapterId is read through StringTypeAdapter. isFree is an Int flag while locked is a Boolean,
 * and both stay null when absent.
 */
data class ProductAdaptDramaEpisodeDto(
    @SerializedName("chapterId")
    @JsonAdapter(StringTypeAdapter::class)
    val chapterId: String? = null,
    @SerializedName("chapterNo")
    val chapterNo: Int? = null,
    @SerializedName("chapterName")
    val chapterName: String? = null,
    @SerializedName("coverUrl")
    val coverUrl: String? = null,
    @SerializedName("isFree")
    val isFree: Int? = null,
    @SerializedName("locked")
    val locked: Boolean? = null,
)
