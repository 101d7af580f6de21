/*
 * Holds the source comic of a drama, parsed by Gson as RenvaLorDto.sourceComic, with nullable
 * fields.
 */
package renvalor.dto

import api.StringTypeAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

/**
 * If one object carries several matching keys, such as both id and comicId, Gson keeps the last
 * one read; productId passes through StringTypeAdapter.
 */
@Suppress("PropertyName")
data class RenvaLorComicDto(
    @JsonAdapter(StringTypeAdapter::class)
    @SerializedName(value = "productId", alternate = ["comicId", "id"])
    val productId: String? = null,
    @SerializedName(value = "name", alternate = ["title"])
    val name: String? = null,
    @SerializedName("intro")
    val intro: String? = null,
    @SerializedName(value = "coverUrl", alternate = ["cover"])
    val coverUrl: String? = null
)
