/*
 * Holds badge data for a product and maps the badge's type code to a fixed label.
 */
package app.catalog

import com.google.gson.annotations.SerializedName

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

/**
 * Type 1 and type 2 each map to their own fixed label. A null badge, a null type or any other code
 * gives null.
 */
fun ProductBadge?.labelOfKind(): String? = when (this?.type) {
    1 -> "\u65b0\u4f5c"
    2 -> "\u7206\u6b3e"
    else -> null
}
