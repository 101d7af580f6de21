/*
 * Holds a slot code and a numeric product id, which bestTitle and subjectKey read as fallbacks.
 */
package app.home

import com.google.gson.annotations.SerializedName

data class BookItemExtra(
    @field:SerializedName("slotCode")
    val slotCode: String? = null,
    @field:SerializedName("productId")
    val productId: Long? = null,
) {
    override fun toString(): String =
        "AppHomeTabBarBookItemExtra(slotCode=$slotCode, productId=$productId)"
}
