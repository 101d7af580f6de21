package app.drama.ui

/**
 * One work in the identity-verification grid; isFromShelfFavorite marks the user's own shelf
 * works, which must be picked to pass.
 */
internal data class WorkItem(
    val id: String,
    val title: String,
    val coverUrl: String,
    val isFromShelfFavorite: Boolean,
)

/** A cell of the identity-verification grid: a work, or the trailing "none of the above". */
internal sealed interface GridItem

internal data class WorkGridItem(val item: WorkItem) : GridItem

internal data object NoneOfAboveItem : GridItem

/** How the account was registered, as picked on the identity-verification page. */
internal enum class RegMethod(val label: String) {
    PHONE("手机号"),
    WECHAT("微信"),
    QQ("QQ"),
}
