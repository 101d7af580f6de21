package app.navigation

/**
 * Numeric jump types carried as strings in AppJumpRequest.jumpType. The codes match the launcher
 * shortcut jumpType (1 product, 4 in-app route, 5 web page). Textual types ("vip", "chapter",
 * "app_page", ...) are no JumpKind and go to the key table in DeepLinkRouter.navigateByKey.
 */
enum class JumpKind(val value: String) {
    NONE("0"),
    PRODUCT("1"),
    CHANNEL("2"),
    CATEGORY("3"),
    ROUTE("4"),
    H5("5");

    companion object {
        fun fromValue(value: String?): JumpKind? {
            val key = value?.trim() ?: return null
            return entries.firstOrNull { it.value == key }
        }
    }
}
