/*
 * Refreshes the cash tab from scratch by clearing its records, page index and has-more flag,
 * loading page 1, and then reloading the earnings summary. Cancellation is rethrown so the
 * coroutine ends normally. Any other failure marks the tab as loaded and shows a toast built from
 * the error, with a fallback message. The refreshing flag is cleared on every path.
 */
package app.drama.ui

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import api.ApiCalls
import app.common.Toaster
import app.welfare.AccountDetailsFlowItem
import java.util.concurrent.CancellationException

internal suspend fun cashRecordRefreshTask(
    context: Context,
    cashRecordsState: MutableState<List<AccountDetailsFlowItem>>,
    pageIndexState: MutableIntState,
    cashHasMoreState: MutableState<Boolean>,
    isPreview: Boolean,
    cashLoadedState: MutableState<Boolean>,
    cashLoadingState: MutableState<Boolean>,
    coinEarningsTextState: MutableState<String>,
    cashEarningsTextState: MutableState<String>,
    cashHintState: MutableState<String>,
    cashRefreshingState: MutableState<Boolean>,
) {
    try {
        resetCashTab(cashRecordsState, pageIndexState, cashHasMoreState)
        loadCashPage(
            isPreview,
            cashRecordsState,
            cashHasMoreState,
            pageIndexState,
            cashLoadedState,
            cashLoadingState,
            1,
            false,
        )
        // Reached only if the page load did not throw, so a failed page load also skips the
        // summary.
        loadSummary(isPreview, coinEarningsTextState, cashEarningsTextState, cashHintState)
    } catch (error: CancellationException) {
        // This catch must stay before the generic Exception branch, because cancellation is itself
        // an Exception and would otherwise be reported as a refresh failure.
        throw error
    } catch (error: Exception) {
        setCashLoaded(cashLoadedState, true)
        Toaster.show(context, ApiCalls.errorMessage(error, "现金记录刷新失败"))
    } finally {
        // Runs on success, failure and cancellation alike.
        setCashRefreshing(cashRefreshingState, false)
    }

}
