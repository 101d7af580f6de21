/*
 * Collects emitted grid positions and starts the next category page load once a position nears the
 * end of the loaded list. Each emit runs through its guards in order: the ad flag must be on, no
 * load or refresh may be in progress, the list must hold items, and no empty result may have been
 * recorded outside a refresh. Only then does it pass all of its shared state to loadCategoryPage.
 */
package app.drama.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import app.reader.ComicGridItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

internal class PageAdCollector(
    private val adEnabled: Boolean,
    private val isRefreshing: Boolean,
    private val loadingMoreState: MutableState<Boolean>,
    private val refreshFlag: MutableState<Boolean>,
    private val itemList: MutableState<List<ComicGridItem>>,
    private val emptyResultState: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val category: String,
    private val errorState: MutableState<Boolean>,
    private val tagsExpandedState: MutableState<Boolean>,
    private val searchActiveState: MutableState<Boolean>,
    private val pageIndexState: MutableIntState,
    private val lastLoadTimeState: MutableLongState,
    private val lastUpdateTime: Long,
    private val sortOrderState: MutableState<String>,
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        // Returns at once when adEnabled is false or isLoadingMoreState reports true, so no second
        // page request starts while one is flagged.
        if (!adEnabled || isLoadingMoreState(loadingMoreState)) return
        if (isRefreshFlag(refreshFlag)) return
        // Skipping an empty list means the threshold below, floored at 0, cannot fire before a
        // first page exists.
        if (itemList.value.isEmpty()) return
        // Outside a refresh, a set emptyResultState stops further paging; during a refresh this
        // check is bypassed.
        if (!isRefreshing && emptyResultState.value) return
        // Load the next page once the visible index is within 6 items of the end
        if (value >= (itemList.value.size - 6).coerceAtLeast(0)) {
            // With 20 items the threshold is 14, so an emitted 14 triggers a load; with 4 items it
            // is 0, so any index triggers.
            loadCategoryPage(
                isRefreshing = isRefreshing,
                adEnabled = adEnabled,
                scope = scope,
                loadingMoreState = loadingMoreState,
                refreshFlag = refreshFlag,
                category = category,
                errorState = errorState,
                tagsExpandedState = tagsExpandedState,
                searchActiveState = searchActiveState,
                pageIndexState = pageIndexState,
                itemList = itemList,
                lastLoadTimeState = lastLoadTimeState,
                emptyResultState = emptyResultState,
                lastUpdateTime = lastUpdateTime,
                sortOrderState = sortOrderState
            )
        }
    }
}
