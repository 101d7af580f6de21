/*
 * Scrolls a ScrollState to one item's pixel offset, which computeItemHeight derives from the
 * anchor, base, overlay and gap heights.
 */
package app.drama.ui

import androidx.compose.foundation.ScrollState

class ScrollToItemAction(
    private val orderedItems: List<*>,
    private val index: Int,
    private val anchorHeight: Float,
    private val baseHeight: Float,
    private val overlayHeight: Float,
    private val pagerGap: Float,
    private val scrollState: ScrollState,
) {
    suspend operator fun invoke(coroutineScope: kotlinx.coroutines.CoroutineScope) {
        if (orderedItems.isEmpty()) return
        if (index < 0 || index >= orderedItems.size) return
        // The offset is clamped to 0..maxValue, so a computed 1500 with a maxValue of 1200 scrolls
        // to 1200. scrollTo is skipped when the state is already at that offset.
        val offset = computeItemHeight(
            targetIndex = index,
            anchorHeight = anchorHeight,
            baseHeight = baseHeight,
            overlayHeight = overlayHeight,
            pagerGap = pagerGap,
        ).coerceIn(0, scrollState.maxValue)
        if (offset != scrollState.value) scrollState.scrollTo(offset)
    }
}
