package app.home

import q7.c_2

/**
 * productId is numeric, unlike the item's string ids, so bestTitle uses its decimal form.
 */
data class BookItemExtra(
    @field:c_2("slotCode")
    val slotCode: String? = null,
    @field:c_2("productId")
    val productId: Long? = null,
) {
    override fun toString(): String =
        "AppHomeTabBarBookItemExtra(slotCode=$slotCode, productId=$productId)"
}
