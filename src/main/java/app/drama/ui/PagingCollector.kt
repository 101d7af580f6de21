/*
 * Collects emitted item indices and starts the next page load once an index comes near the end of
 * the loaded list. Each value passes through checkAndLoad, which skips the load while loading,
 * end-reached or refreshing is set, or while the list is empty. Otherwise it hands the shared
 * Compose states, unchanged, to loadNextPage.
 */
package app.drama.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

import app.home.WaterfallFeedItem

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

class PagingCollector(
    private val loading: MutableState<Boolean>,
    private val endReached: MutableState<Boolean>,
    private val refreshing: MutableState<Boolean>,
    private val items: MutableState<List<WaterfallFeedItem>>,
    private val enabled: Boolean,
    private val scope: CoroutineScope,
    private val pageNumber: MutableIntState,
    private val key: String,
    private val pageSize: Int,
    private val lastLoadTime: MutableLongState,
    private val title: MutableState<String?>,
    private val errorMessage: MutableState<String?>,
    private val retryFlag: MutableState<Boolean>,
) : FlowCollector<Int> {
    private suspend fun checkAndLoad(index: Int) {
        if (!loading.value && !endReached.value && !refreshing.value && items.value.isNotEmpty()) {
            // With 10 items the threshold is 6, so index 6 or later loads. Lists of 4 or fewer
            // items give 0, so any index loads.
            val threshold = (items.value.size - 4).coerceAtLeast(0)
            val shouldLoad = index >= threshold
            if (shouldLoad) {
                loadNextPage(enabled, scope, loading, endReached, refreshing, pageNumber, key, pageSize, items, lastLoadTime, title, errorMessage, retryFlag)
            }
        }
    }

    override suspend fun emit(value: Int) { checkAndLoad(value) }
}
