package app.drama.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

import app.home.WaterfallFeedItem

import kotlinx.coroutines.CoroutineScope

class RefreshHideLambda(private val enabled: Boolean, private val key: String, private val pageSize: Int, private val loading: MutableState<Boolean>, private val lastLoadTime: MutableLongState, private val pageNumber: MutableIntState, private val endReached: MutableState<Boolean>, private val refreshing: MutableState<Boolean>, private val items: MutableState<List<WaterfallFeedItem>>, private val pendingRefresh: MutableState<Boolean>, private val refreshVisible: MutableState<Boolean>) {
    /**
     * This is the same page-1 reload with showRefresh on. refreshVisible is cleared only after
     * loadPageSuspend returns, so a throw leaves it set.
     */
    suspend operator fun invoke(scope: CoroutineScope) { loadPageSuspend(enabled, key, pageSize, loading, lastLoadTime, pageNumber, endReached, refreshing, items, pendingRefresh, 1, reset = false, showRefresh = true, force = true); refreshVisible.writeRefreshing(false) }
}
