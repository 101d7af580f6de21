/*
 * Uses the same offset calculation as ScrollToItemAction, keyed by a chapter index. An empty list
 * fails the range test, so no separate empty check is needed.
 */
package app.drama.ui

import androidx.compose.foundation.ScrollState

class ScrollToOffsetAction(
    private val targetIndex: Int,
    private val orderedChapters: List<*>,
    private val anchorHeight: Float,
    private val baseHeight: Float,
    private val overlayHeight: Float,
    private val pagerGap: Float,
    private val scrollState: ScrollState,
) {
    suspend operator fun invoke(coroutineScope: kotlinx.coroutines.CoroutineScope) {
        if (targetIndex < 0 || targetIndex >= orderedChapters.size) return
        // A negative result is clamped to 0, and scrollTo runs only when the clamped offset
        // differs from the current value.
        val offset = computeItemHeight(
            targetIndex = targetIndex,
            anchorHeight = anchorHeight,
            baseHeight = baseHeight,
            overlayHeight = overlayHeight,
            pagerGap = pagerGap,
        ).coerceIn(0, scrollState.maxValue)
        if (offset != scrollState.value) scrollState.scrollTo(offset)
    }
}
