/*
 * Jumps the list to its first item at once, with no animation.
 */
package app.drama.ui

import androidx.compose.foundation.lazy.LazyListState

internal suspend fun scrollToTopLambda(
    listState: LazyListState,
) {
    listState.scrollToItem(0)
}
