/*
 * Refreshes the coin tab from scratch by clearing its records, page index and has-more flag,
 * loading page 1, and then reloading the shared earnings summary. Cancellation is rethrown so the
 * coroutine ends normally. Any other failure marks the coin tab as loaded and shows a toast built
 * from the error, with a fallback message. The coin refreshing flag is cleared on every path.
 */
package app.drama.ui

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import api.ApiCalls
import app.common.Toaster
import app.welfare.AccountDetailsFlowItem
import java.util.concurrent.CancellationException

internal suspend fun coinDetailRefreshTask(
    context: Context,
    coinRecordsState: MutableState<List<AccountDetailsFlowItem>>,
    pageIndexState: MutableIntState,
    coinHasMoreState: MutableState<Boolean>,
    isPreview: Boolean,
    coinLoadedState: MutableState<Boolean>,
    coinLoadingState: MutableState<Boolean>,
    coinEarningsTextState: MutableState<String>,
    cashEarningsTextState: MutableState<String>,
    cashHintState: MutableState<String>,
    coinRefreshingState: MutableState<Boolean>,
) {
    try {
        resetCoinTab(coinRecordsState, pageIndexState, coinHasMoreState)
        loadCoinPage(
            isPreview,
            coinRecordsState,
            coinHasMoreState,
            pageIndexState,
            coinLoadedState,
            coinLoadingState,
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
        setCoinLoaded(coinLoadedState, true)
        Toaster.show(context, ApiCalls.errorMessage(error, "金币明细刷新失败"))
    } finally {
        setCoinRefreshing(coinRefreshingState, false)
    }

}
