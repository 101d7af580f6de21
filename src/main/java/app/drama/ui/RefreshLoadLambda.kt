package app.drama.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

import app.home.WaterfallFeedItem

import kotlinx.coroutines.CoroutineScope

/**
 * Holds the paging state so a page-1 reload can be handed around as one suspend callable.
 */
class RefreshLoadLambda(private val enabled: Boolean, private val key: String, private val pageSize: Int, private val loading: MutableState<Boolean>, private val lastLoadTime: MutableLongState, private val pageNumber: MutableIntState, private val endReached: MutableState<Boolean>, private val refreshing: MutableState<Boolean>, private val items: MutableState<List<WaterfallFeedItem>>, private val pendingRefresh: MutableState<Boolean>) {
    /**
     * Always reloads page 1 with force set. It neither resets the list nor shows the refresh
     * indicator.
     */
    suspend operator fun invoke(scope: CoroutineScope) { loadPageSuspend(enabled, key, pageSize, loading, lastLoadTime, pageNumber, endReached, refreshing, items, pendingRefresh, 1, reset = false, showRefresh = false, force = true) }
}
