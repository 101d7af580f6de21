/*
 * Reloads the rankings from the first page. It clears the shared list state, then fetches page 1
 * so that it replaces the list rather than appending to it. Any failure leaves an empty, unloaded
 * list with an error message. The loading flag is cleared on every path.
 */
package app.drama.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import api.ApiCalls
import app.rankings.FinishedRange
import app.rankings.RankType
import app.rankings.RankingsComicItem
import app.rankings.TimeRange

suspend fun refreshCoroutine(
    items: MutableState<List<RankingsComicItem>>,
    pageIndex: MutableIntState,
    loaded: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    refresh: RankType,
    timeRange: TimeRange,
    finishedRange: FinishedRange,
    busy: MutableState<Boolean>,
    loading: MutableState<Boolean>
) {
                // The reset runs before the fetch, so old items and any earlier error vanish while
                // the new request runs.
                resetState(items, pageIndex, loaded, errorMessage)
                try {
                    runCatching {
                        // `runCatching` turns any exception from `fetchPage` into the `onFailure`
                        // branch instead of rethrowing it.
                        fetchPage(refresh, timeRange, finishedRange, busy, loaded, items, pageIndex, errorMessage, pageIndex = 1, append = false)
                    }.onFailure { throwable ->
                        setErrorMessage(errorMessage, ApiCalls.errorMessage(throwable, "刷新失败"))
                        setItems(items, emptyList())
                        setLoaded(loaded, false)
                    }
                } finally {
                    // This sits in `finally`, so the loading flag resets after success, after
                    // handled failure and also if the failure branch throws.
                    setLoading(loading, false)
                }
            }

private fun resetState(
    items: MutableState<List<RankingsComicItem>>,
    pageIndex: MutableIntState,
    loaded: MutableState<Boolean>,
    errorMessage: MutableState<String?>
) {
    items.value = emptyList()
    pageIndex.intValue = 0
    loaded.value = false
    errorMessage.value = null
}

private fun setErrorMessage(state: MutableState<String?>, value: String?) {
    state.value = value
}

private fun setItems(state: MutableState<List<RankingsComicItem>>, value: List<RankingsComicItem>) {
    state.value = value
}

private fun setLoaded(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun setLoading(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}
