/*
 * Gson model for one category entry of a product detail; categoryId is read through
 * StringTypeAdapter.
 */
package app.catalog

import api.StringTypeAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

data class ProductCategoryRef(
    @JsonAdapter(StringTypeAdapter::class)
    @SerializedName("categoryId")
    val categoryId: String? = null,
    @SerializedName("categoryName")
    val categoryName: String? = null,
)
