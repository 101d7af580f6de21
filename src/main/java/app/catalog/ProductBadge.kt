package app.catalog

import com.google.gson.annotations.SerializedName

/**
 * All fields are optional, and absent keys read as null.
 */
data class ProductBadge(
    @SerializedName("type")
    val type: Int? = null,
    @SerializedName("typeDesc")
    val typeDesc: String? = null,
    @SerializedName("text")
    val text: String? = null,
    @SerializedName("color")
    val color: String? = null,
)
