/*
 * Gson model for one volume of a product detail and its chapters; volumeId is a Long, unlike
 * string chapter ids.
 */
package app.catalog

import com.google.gson.annotations.SerializedName

data class ProductDetailVolumeDto(
    @SerializedName("volumeId")
    val volumeId: Long? = null,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("sort")
    val sort: Int? = null,
    @SerializedName("chapters")
    val chapters: List<ProductDetailChapterDto>? = null,
)
