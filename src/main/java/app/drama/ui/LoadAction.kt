/*
 * Wraps one call to loadDataSuspend as a suspend function of a CoroutineScope, so a caller can
 * launch the load holding only this object. The Compose state holders are passed on as they are,
 * and the trailing literals are the same on each call.
 */
package app.drama.ui

import app.home.DiscoveryKingKongEntry
import kotlinx.coroutines.CoroutineScope

class LoadAction(
    private val refresh: Boolean,
    private val keyword: String,
    private val pageSize: Int,
    private val hasMore: androidx.compose.runtime.MutableState<Boolean>,
    private val isLoadingMore: androidx.compose.runtime.MutableState<Boolean>,
    private val lastLoadTime: androidx.compose.runtime.MutableLongState,
    private val pageIndex: androidx.compose.runtime.MutableIntState,
    private val isBusy: androidx.compose.runtime.MutableState<Boolean>,
    private val isInitialLoading: androidx.compose.runtime.MutableState<Boolean>,
    private val comicList: androidx.compose.runtime.MutableState<List<ContentItem>>,
    private val recommendList: androidx.compose.runtime.MutableState<List<DiscoveryKingKongEntry>>,
) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope argument is not used; only the captured fields reach loadDataSuspend.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        loadDataSuspend(refresh, keyword, pageSize, hasMore, isLoadingMore, lastLoadTime, pageIndex, isBusy, isInitialLoading, comicList, recommendList, 1, false, false, true)
    }
}
