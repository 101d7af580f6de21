package app.welfare

/**
 * Target of a welfare task jump (task "jumpType" code, AppJumpRequest.taskJumpType); jumpValue holds
 * the page key, URL, product id or "productId:chapterId". Codes follow the shortcut jump types
 * (1 product, 4 in-app page, 5 web page).
 */
enum class TargetType(val value: Int) {
    NONE(0),
    PRODUCT(1),
    CHAPTER(2),
    APP_PAGE(4),
    H5(5);

    companion object {
        fun fromValue(value: Int?): TargetType? = entries.firstOrNull { it.value == value }
    }
}
