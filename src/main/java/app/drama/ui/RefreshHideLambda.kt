package app.drama.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

import app.home.WaterfallFeedItem

import kotlinx.coroutines.CoroutineScope

class RefreshHideLambda(private val hasKey: Boolean, private val key: String, private val channelId: Int, private val items: MutableState<List<WaterfallFeedItem>>, private val cursor: MutableLongState, private val pageNum: MutableIntState, private val title: MutableState<String?>, private val hasMore: MutableState<Boolean>, private val errorMessage: MutableState<String?>, private val isLoading: MutableState<Boolean>, private val isRefreshing: MutableState<Boolean>) {
    /**
     * This is the same page-1 reload with isRefresh on. isRefreshing is cleared only after
     * loadPage returns, so a throw leaves it set.
     */
    suspend operator fun invoke(scope: CoroutineScope) { loadPage(hasKey, key, channelId, items, cursor, pageNum, title, hasMore, errorMessage, isLoading, 1, appendMode = false, isRefresh = true, skipCache = true); isRefreshing.value = false }
}
