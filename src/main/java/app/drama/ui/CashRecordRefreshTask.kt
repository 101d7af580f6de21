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
    coinRecordsState: MutableState<List<AccountDetailsFlowItem>>,
    refreshing: Boolean,
    cashRefreshingState: MutableState<Boolean>,
    coinRefreshingState: MutableState<Boolean>,
    cashSummaryState: MutableState<String>,
    cashSummaryCountState: MutableState<Int>,
    cashSummaryTotalState: MutableState<Long>,
    cashEndState: MutableState<Boolean>,
) {
    try {
        // The reset runs before loading page 1, so the load starts from the reset page state.
        resetCoinTab(cashRecordsState, pageIndexState, coinRecordsState)
        resumeLoadCoinRecords(
            refreshing,
            cashRecordsState,
            coinRecordsState,
            pageIndexState,
            cashRefreshingState,
            coinRefreshingState,
            1,
            false,
        )
        // Runs only if the record load did not throw, so a failed load skips the summary.
        loadSummary(refreshing, cashSummaryState, cashSummaryCountState, cashSummaryTotalState)
    } catch (error: CancellationException) {
        throw error
    } catch (error: Exception) {
        setCashRefreshingWrapper(cashRefreshingState, true)
        Toaster.show(context, ApiCalls.errorMessage(error, "现金记录刷新失败"))
    } finally {
        setCashEndWrapper(cashEndState, false)
    }

}
