/*
 * Animates a lazy list until the item at the given index scrolls into view.
 */
package app.drama.ui

import androidx.compose.foundation.lazy.LazyListState

private suspend fun scrollToItem(listState: LazyListState, itemPosition: Int) {
    listState.animateScrollToItem(itemPosition)
}
