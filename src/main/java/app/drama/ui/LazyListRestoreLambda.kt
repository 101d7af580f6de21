package app.drama.ui

import androidx.compose.foundation.lazy.LazyListState

/**
 * Passes the flag, index and offset states through unchanged to scrollToSelectedTagSuspend.
 */
internal suspend fun lazyListRestoreLambda(
    listState: LazyListState,
    flagState: androidx.compose.runtime.MutableState<Boolean>,
    indexState: androidx.compose.runtime.MutableIntState,
    offsetState: androidx.compose.runtime.MutableIntState,
) {
    scrollToSelectedTagSuspend(listState, flagState, indexState, offsetState)
}
