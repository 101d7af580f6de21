/*
 * Request body for one page of a product's chapter catalog, with every field required and written
 * under the shown keys.
 */
package app.catalog

import com.google.gson.annotations.SerializedName

data class ChaptersCatalogRequest(
    @SerializedName("productId")
    val productId: Long,
    @SerializedName("pageNum")
    val pageNum: Int,
    @SerializedName("pageSize")
    val pageSize: Int,
    @SerializedName("order")
    val order: String,
)
