/*
 * Suspends while animating the list until the item at targetIndex reaches the top.
 */
package app.drama.ui

import androidx.compose.foundation.lazy.LazyListState

internal suspend fun animateScrollLambda(
    listState: LazyListState,
    targetIndex: Int,
) {
    listState.animateScrollToItem(targetIndex)
}
