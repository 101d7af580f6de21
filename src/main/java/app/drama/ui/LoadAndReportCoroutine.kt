/*
 * Submits a watch report for an id and optional count. If it succeeds, it calls reloadWithdraw
 * with the caller's state holders. If it fails, it shows a toast built from the error.
 */
package app.drama.ui

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import app.common.Toaster
import app.welfare.WelfareApi
import api.ApiCalls
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.loadAndReportCoroutine(
    id: Long,
    count: Int?,
    flag: Boolean,
    extraFlag: Boolean,
    context: Context,
    isLoading: MutableState<Boolean>,
    errorMsg: MutableState<String?>,
    counter: MutableIntState,
    coins: MutableState<Int?>,
    ok: String,
) {
    val stored = runCatching {
        WelfareApi.submitQuery(id, count)
    }
    stored.onSuccess {
        // This runs only when submitQuery returned without throwing.
        reloadWithdraw(flag, extraFlag, context, isLoading, errorMsg, counter, coins, ok)
    }
    // exceptionOrNull is null on success, so the toast is shown only when the submit threw.
    stored.exceptionOrNull()?.let { cause ->
        Toaster.show(
            context = context,
            msg = ApiCalls.errorMessage(cause, "观看上报失败"),
        )
    }
}
