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
    refreshing: Boolean,
    coinRefreshingState: MutableState<Boolean>,
    cashRefreshingState: MutableState<Boolean>,
    coinSummaryState: MutableState<String>,
    coinSummaryCountState: MutableState<String>,
    coinSummaryTotalState: MutableState<String>,
    coinEndState: MutableState<Boolean>,
) {
    try {
        // The reset runs before loading page 1, so the load starts from the reset page state.
        resetCoinTab(coinRecordsState, pageIndexState, coinHasMoreState)
        loadCoinPage(
            refreshing,
            coinRecordsState,
            coinHasMoreState,
            pageIndexState,
            coinRefreshingState,
            cashRefreshingState,
            1,
            false,
        )
        // Runs only if the record load did not throw, so a failed load skips the summary.
        loadSummary(refreshing, coinSummaryState, coinSummaryCountState, coinSummaryTotalState)
    } catch (error: CancellationException) {
        throw error
    } catch (error: Exception) {
        setCoinLoaded(coinRefreshingState, true)
        Toaster.show(context, ApiCalls.errorMessage(error, "金币明细刷新失败"))
    } finally {
        setCoinRefreshing(coinEndState, false)
    }

}
