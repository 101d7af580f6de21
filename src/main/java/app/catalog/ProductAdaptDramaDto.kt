/*
 * Describes a drama adapted from a product, with its name, cover, chapter count and episode list.
 */
package app.catalog

import api.StringTypeAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

/**
 * productId is read through StringTypeAdapter. Every field defaults to null, so a missing episodes
 * key stays null rather than becoming an empty list.
 */
data class ProductAdaptDramaDto(
    @SerializedName("productId")
    @JsonAdapter(StringTypeAdapter::class)
    val productId: String? = null,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("coverUrl")
    val coverUrl: String? = null,
    @SerializedName("chapterCount")
    val chapterCount: Int? = null,
    @SerializedName("isAi")
    val isAi: Int? = null,
    @SerializedName("episodes")
    val episodes: List<ProductAdaptDramaEpisodeDto>? = null,
)
