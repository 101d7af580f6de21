package app.reader

import api.StringTypeAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

/**
 * One ad slot in a chapter read response (ChapterReadDto.ads); ComicMapper.toChapterInfo drops
 * slots without an id and reads a missing size as 0.
 */
data class ChapterAd(
    @SerializedName("id") @JsonAdapter(StringTypeAdapter::class) val id: String? = null,
    @SerializedName("label") val label: String? = null,
    @SerializedName("width") val width: Int? = null,
    @SerializedName("height") val height: Int? = null,
    @SerializedName("minWatchSeconds") val minWatchSeconds: Int? = null
)
