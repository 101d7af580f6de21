/*
 * Watches a stream of list indices and triggers loading of the next rankings page near the end of
 * the list. Each `emit` reads the current shared states and calls `loadNextPage` only when the
 * conditions hold.
 */
package app.drama.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import app.rankings.FinishedRange
import app.rankings.RankType
import app.rankings.RankingsComicItem
import app.rankings.TimeRange
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

class RankingsLoadMoreCollector(
    private val loaded: MutableState<Boolean>,
    private val loadingMore: MutableState<Boolean>,
    private val loading: MutableState<Boolean>,
    private val failed: MutableState<Boolean>,
    private val items: MutableState<List<RankingsComicItem>>,
    private val scope: CoroutineScope,
    private val pageIndex: MutableIntState,
    private val hasFilter: RankType,
    private val timeRange: TimeRange,
    private val finishedRange: FinishedRange,
    private val errorMessage: MutableState<String?>,
    private val busy: MutableState<Boolean>
) : FlowCollector<Int> {
    // Starts loading the next page once the given index is within six items of the list end
    override suspend fun emit(value: Int) {
        val index = value
        // Loading starts only when the list is loaded, no load is flagged and no failure is
        // flagged. For 20 items the threshold is 14, so index 14 triggers a load and index 13 does
        // not. For 4 items, 4 - 6 = -2 is raised to 0, so any index triggers. An empty list never
        // triggers.
        if (isLoaded(loaded) && !isLoadingMore(loadingMore) && !isLoading(loading) &&
            !isFailed(failed) && getItems(items).isNotEmpty() &&
            index >= (getItems(items).size - 6).coerceAtLeast(0)
        ) {
            // All shared states are handed on unchanged, so page progress, errors and flags stay
            // in the same state objects that the UI reads.
            loadNextPage(
                scope,
                loaded,
                loadingMore,
                loading,
                failed,
                pageIndex,
                hasFilter,
                timeRange,
                finishedRange,
                errorMessage,
                items,
                busy
            )
        }
    }
}

/**
 * These readers return each state's value at call time, so every emit judges with the latest
 * values.
 */
private fun isLoaded(state: MutableState<Boolean>): Boolean = state.value

private fun isLoadingMore(state: MutableState<Boolean>): Boolean = state.value

private fun isLoading(state: MutableState<Boolean>): Boolean = state.value

private fun isFailed(state: MutableState<Boolean>): Boolean = state.value

private fun getItems(state: MutableState<List<RankingsComicItem>>): List<RankingsComicItem> = state.value
