/*
 * Holds a jump type and target that Gson reads from the JSON keys type and target.
 */
package app.home

import com.google.gson.annotations.SerializedName

data class BookItemAction(
    @field:SerializedName("type")
    val jumpType: String? = null,
    @field:SerializedName("target")
    val jumpTarget: String? = null,
) {
    override fun toString(): String =
        "AppHomeTabBarBookItemAction(type=$jumpType, target=$jumpTarget)"
}
