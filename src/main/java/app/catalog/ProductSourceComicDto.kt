/*
 * Gson model for a product's source comic; alternates read the id from productId, comicId or id,
 * the name from title, and the cover from cover.
 */
package app.catalog

import api.StringTypeAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

data class ProductSourceComicDto(
    @JsonAdapter(StringTypeAdapter::class)
    @SerializedName(value = "productId", alternate = ["comicId", "id"])
    val productId: String? = null,
    @SerializedName(value = "name", alternate = ["title"])
    val name: String? = null,
    @SerializedName("intro")
    val intro: String? = null,
    @SerializedName(value = "coverUrl", alternate = ["cover"])
    val coverUrl: String? = null,
)
