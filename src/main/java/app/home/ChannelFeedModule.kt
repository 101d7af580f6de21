/*
 * Gson-mapped model of one module in a channel feed, holding its identity, layout and data source
 * strings plus book items and a product page.
 */
package app.home

import com.google.gson.annotations.SerializedName

/**
 * Nothing here ties items or products to moduleType, so either or both may be null.
 */
data class ChannelFeedModule(
    @SerializedName("moduleId")
    val moduleId: String? = null,
    @SerializedName("moduleCode")
    val moduleCode: String? = null,
    @SerializedName("moduleType")
    val moduleType: String? = null,
    @SerializedName("layoutStyle")
    val layoutStyle: String? = null,
    @SerializedName("dataSourceType")
    val dataSourceType: String? = null,
    @SerializedName("items")
    val items: List<AppHomeTabBarBookItem>? = null,
    @SerializedName("products")
    val products: ChannelFeedProductPage? = null
)
