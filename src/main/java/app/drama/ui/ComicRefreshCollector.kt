/*
 * Collects scroll positions and requests the next page once the user nears the end of the account
 * record list. The loading, enabled, has-more, ended and refreshing values and the record list are
 * snapshots taken at construction, so later changes are seen only by a newly built collector. The
 * mutable states for both tabs are passed unchanged to loadMore.
 */
package app.drama.ui

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import app.welfare.AccountDetailsFlowItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

internal class ComicRefreshCollector(
    private val isLoading: Boolean,
    private val enabled: Boolean,
    private val hasMore: Boolean,
    private val hasEnded: Boolean,
    records: List<AccountDetailsFlowItem>,
    private val scope: CoroutineScope,
    private val selectedTabState: MutableState<AccountTab>,
    private val coinHasMoreState: MutableState<Boolean>,
    private val coinLoadingState: MutableState<Boolean>,
    private val context: Context,
    private val pageIndex: MutableIntState,
    private val refreshing: Boolean,
    private val coinRecordsState: MutableState<List<AccountDetailsFlowItem>>,
    private val cashRefreshingState: MutableState<Boolean>,
    private val coinEndState: MutableState<Boolean>,
    private val cashEndState: MutableState<Boolean>,
    private val scrollIndexState: MutableIntState,
    private val cashRecordsState: MutableState<List<AccountDetailsFlowItem>>,
    private val cashHasMoreState: MutableState<Boolean>
) : FlowCollector<Int> {
    private val records: List<AccountDetailsFlowItem> = records

    /**
     * Each emitted value is treated as the last visible index.
     */
    override suspend fun emit(value: Int) {
        reloadIfNeeded(value)
    }

    // Loads more once the reported index is within five items of the end of the list.
    private suspend fun reloadIfNeeded(lastReadIndex: Int) {
        // Returns early while a load runs, when loading is disabled, when no more pages exist,
        // after the end is reached, on an empty list, or before the threshold. For example, with
        // 20 records the threshold is 15, so indexes 15 to 19 load more. With 3 records, 3 - 5 is
        // negative and falls back to 0, so any index qualifies.
        if (isLoading
            || !enabled
            || !hasMore
            || hasEnded
            || records.isEmpty()
            || lastReadIndex < (records.size - 5).takeIf { it >= 0 } ?: 0
        ) {
            return
        }
        // The isLoading and refreshing snapshots are forwarded along with the live states.
        loadMore(
            isLoading,
            scope,
            selectedTabState,
            coinHasMoreState,
            coinLoadingState,
            context,
            pageIndex,
            refreshing,
            coinRecordsState,
            cashRefreshingState,
            coinEndState,
            cashEndState,
            scrollIndexState,
            cashRecordsState,
            cashHasMoreState
        )
    }

}
