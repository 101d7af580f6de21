package app.drama.ui

import androidx.compose.foundation.lazy.LazyListState

/**
 * Passes the flag, index and offset states through unchanged to scrollToSelectedTag.
 */
internal suspend fun lazyListRestoreLambda(
    listState: LazyListState,
    flagState: androidx.compose.runtime.MutableState<List<model.Category>>,
    indexState: androidx.compose.runtime.MutableIntState,
    offsetState: androidx.compose.runtime.MutableIntState,
) {
    scrollToSelectedTag(listState, flagState, indexState, offsetState)
}
