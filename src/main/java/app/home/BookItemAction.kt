package app.home

import q7.c_2

data class BookItemAction(
    @field:c_2("type")
    val jumpType: String? = null,
    @field:c_2("target")
    val jumpTarget: String? = null,
) {
    /**
     * Logs show the AppHomeTabBarBookItemAction name, not this class's name.
     */
    override fun toString(): String =
        "AppHomeTabBarBookItemAction(type=$jumpType, target=$jumpTarget)"
}
