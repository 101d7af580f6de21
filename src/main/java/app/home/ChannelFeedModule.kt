package app.home

import q7.c_2

/**
 * Carries both an items list and a products page; either is null when absent.
 */
data class ChannelFeedModule(
    @c_2("moduleId")
    val moduleId: String? = null,
    @c_2("moduleCode")
    val moduleCode: String? = null,
    @c_2("moduleType")
    val moduleType: String? = null,
    @c_2("layoutStyle")
    val layoutStyle: String? = null,
    @c_2("dataSourceType")
    val dataSourceType: String? = null,
    @c_2("items")
    val items: List<AppHomeTabBarBookItem>? = null,
    @c_2("products")
    val products: ChannelFeedProductPage? = null
)
