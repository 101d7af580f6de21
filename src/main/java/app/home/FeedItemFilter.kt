package app.home

import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

/**
 * Which channel feed modules the recommend and discovery feeds show, and from which item on.
 */
internal object FeedItemFilter {
    private val excludedTypes = setOf("ad", "hidden", "search")
    private val layoutsByType = ConcurrentHashMap<String, String>()

    fun normalizeType(moduleType: String?): String =
        when (val type = moduleType?.trim()?.lowercase(Locale.ROOT).orEmpty()) {
            "kingkong", "king_kong", "nav", "icon" -> "icon_nav"
            else -> type
        }

    fun isExcluded(type: String): Boolean = type in excludedTypes

    /** Records the layout a module type last came with. */
    fun remember(type: String, layoutStyle: String?) {
        val layout = layoutStyle?.trim()?.takeIf { it.isNotEmpty() } ?: return
        layoutsByType[type] = layout
    }

    /**
     * Leading items a module keeps out of the list. No module layout holds back items, so every
     * item is listed.
     */
    fun offsetOf(type: String, layoutStyle: String?): Int = 0
}
