/*
 * Holds one episode as Gson parses it for the episode, prevEpisode and nextEpisode fields of
 * RenvaLorDto; all fields are nullable, so callers must handle null for each. Flags come in mixed
 * forms as sent: isFree is an Int, while locked, first and last are Booleans.
 */
package renvalor.dto

import api.StringTypeAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

/**
 * Only chapterId goes through StringTypeAdapter; productId uses plain String reading. For
 * videoUrl, if several of its four keys appear, Gson keeps the last one read.
 */
@Suppress("PropertyName")
data class RenvaLorEpisodeDto(
    @JsonAdapter(StringTypeAdapter::class)
    @SerializedName("chapterId")
    val chapterId: String? = null,
    @SerializedName("productId")
    val productId: String? = null,
    @SerializedName(value = "productName", alternate = ["name", "title"])
    val productName: String? = null,
    @SerializedName("screenType")
    val screenType: Int? = null,
    @SerializedName("chapterNo")
    val chapterNo: Int? = null,
    @SerializedName("chapterName")
    val chapterName: String? = null,
    @SerializedName(value = "coverUrl", alternate = ["cover"])
    val coverUrl: String? = null,
    @SerializedName("durationSec")
    val durationSec: Int? = null,
    @SerializedName("isFree")
    val isFree: Int? = null,
    @SerializedName("locked")
    val locked: Boolean? = null,
    @SerializedName(value = "videoUrl", alternate = ["playUrl", "url", "mediaUrl"])
    val videoUrl: String? = null,
    @SerializedName("playPositionSec")
    val playPositionSec: Int? = null,

    // first：是否首集
    @SerializedName("first")
    val first: Boolean? = null,
    // last：是否尾集
    @SerializedName("last")
    val last: Boolean? = null,
)
