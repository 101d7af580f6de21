/*
 * Receives scroll indices from a Flow of Int and decides whether to start loading the next page.
 * For each emitted index, hasMore must be true, isLoadingMore and isBusy must not be set, and
 * comicList must not be empty. The index must also reach the end threshold. When all of these
 * hold, loadInitialDataAgain gets refresh, scope, keyword, pageSize and the shared state holders.
 */
package app.drama.ui

import app.home.DiscoveryKingKongEntry

class ProgressCollector(
    private val hasMore: androidx.compose.runtime.MutableState<Boolean>,
    private val isLoadingMore: androidx.compose.runtime.MutableState<Boolean>,
    private val isBusy: androidx.compose.runtime.MutableState<Boolean>,
    private val comicList: androidx.compose.runtime.MutableState<List<ContentItem>>,
    private val refresh: Boolean,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val pageIndex: androidx.compose.runtime.MutableIntState,
    private val keyword: String,
    private val pageSize: Int,
    private val isInitialLoading: androidx.compose.runtime.MutableState<Boolean>,
    private val lastLoadTime: androidx.compose.runtime.MutableLongState,
    private val isEndReached: androidx.compose.runtime.MutableState<Boolean>,
    private val hasError: androidx.compose.runtime.MutableState<Boolean>,
    private val recommendList: androidx.compose.runtime.MutableState<List<DiscoveryKingKongEntry>>,
) : kotlinx.coroutines.flow.FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        onScrolledNearEnd(value)
    }

    // Loads more once the index gets within five items of the end of the list.
    private fun onScrolledNearEnd(index: Int) {
        if (readBoolState(hasMore) && !isLoadingMoreValue(isLoadingMore) && !isFlagSet(isBusy) && getComicListCopy(comicList).isNotEmpty()) {
            // With 20 items the threshold is 15. With 3 items, 3 - 5 = -2 is raised to 1, so any
            // index from 1 up triggers a load.
            if (index >= (getComicListCopy(comicList).size - 5).coerceAtLeast(1)) {
                loadInitialDataAgain(refresh, scope, hasMore, isLoadingMore, isBusy, pageIndex, keyword, pageSize, isInitialLoading, comicList, lastLoadTime, isEndReached, hasError, recommendList)
            }
        }
    }
}
