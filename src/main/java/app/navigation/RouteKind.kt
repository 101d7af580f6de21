package app.navigation

/**
 * In-app route keys carried in jumpTarget (or slotCode) of a ROUTE jump. Matching ignores case and
 * surrounding blanks.
 */
enum class RouteKind(val value: String) {
    CATEGORY("category"),
    SEARCH("search"),
    RANK("rank"),
    WORK_READ("work_read"),
    PRODUCT("product"),
    PRODUCT_LIST("product_list"),
    VIP("vip"),
    NOTICE("notice"),
    SETTING("setting");

    companion object {
        fun find(value: String?): RouteKind? {
            val key = value?.trim()?.takeIf { it.isNotEmpty() } ?: return null
            return entries.firstOrNull { it.value.equals(key, ignoreCase = true) }
        }

        fun fromValue(value: String?): RouteKind? = find(value)
    }
}
