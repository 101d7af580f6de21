/*
 * Makes the same loadDataSuspend call as LoadAction, except that the fourteenth argument is named
 * hideLoading and set to true. After that it passes resetFlag and false to setFlagSet. It is a
 * suspend function of a CoroutineScope, and the scope argument is not used.
 */
package app.drama.ui

import app.home.DiscoveryKingKongEntry
import kotlinx.coroutines.CoroutineScope

class LoadAndHideAction(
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
    private val resetFlag: androidx.compose.runtime.MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        loadDataSuspend(refresh, keyword, pageSize, hasMore, isLoadingMore, lastLoadTime, pageIndex, isBusy, isInitialLoading, comicList, recommendList, 1, false, hideLoading = true, true)
        // Runs only after loadDataSuspend returns, so if that call throws, resetFlag is not passed
        // to setFlagSet.
        setFlagSet(resetFlag, false)
    }
}
