package app.drama.ui

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState

/**
 * A list state that starts at the given position and, when it leaves the composition, hands its
 * position to onScrollSaved, so a caller can keep it outside the composable. A new key builds a new
 * state.
 */
@Composable
fun rememberRetainedLazyListState(
    key: Any?,
    initialFirstVisibleItemIndex: Int,
    initialFirstVisibleItemScrollOffset: Int,
    onScrollSaved: (index: Int, offset: Int) -> Unit
): LazyListState {
    val state = remember(key) {
        LazyListState(initialFirstVisibleItemIndex, initialFirstVisibleItemScrollOffset)
    }
    val saved by rememberUpdatedState(onScrollSaved)
    DisposableEffect(state) {
        onDispose { saved(state.firstVisibleItemIndex, state.firstVisibleItemScrollOffset) }
    }
    return state
}

/** The grid counterpart of [rememberRetainedLazyListState]. */
@Composable
fun rememberRetainedLazyGridState(
    key: Any?,
    initialFirstVisibleItemIndex: Int,
    initialFirstVisibleItemScrollOffset: Int,
    onScrollSaved: (index: Int, offset: Int) -> Unit
): LazyGridState {
    val state = remember(key) {
        LazyGridState(initialFirstVisibleItemIndex, initialFirstVisibleItemScrollOffset)
    }
    val saved by rememberUpdatedState(onScrollSaved)
    DisposableEffect(state) {
        onDispose { saved(state.firstVisibleItemIndex, state.firstVisibleItemScrollOffset) }
    }
    return state
}
