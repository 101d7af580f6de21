/*
 * Requests page 1 through loadPage with appendMode and isRefresh off and skipCache on, handing
 * over every caller-held Compose state unchanged. It differs from RefreshHideLambda only in the
 * isRefresh flag, and it sets and clears no refreshing state itself.
 */
package app.drama.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

import app.home.WaterfallFeedItem

import kotlinx.coroutines.CoroutineScope

class RefreshLoadLambda(private val hasKey: Boolean, private val key: String, private val channelId: Int, private val items: MutableState<List<WaterfallFeedItem>>, private val cursor: MutableLongState, private val pageNum: MutableIntState, private val title: MutableState<String?>, private val hasMore: MutableState<Boolean>, private val errorMessage: MutableState<String?>, private val isLoading: MutableState<Boolean>) {
    suspend operator fun invoke(scope: CoroutineScope) { loadPage(hasKey, key, channelId, items, cursor, pageNum, title, hasMore, errorMessage, isLoading, 1, appendMode = false, isRefresh = false, skipCache = true) }
}
