/*
 * Forwards to showPage with the same flags and state holders, moving id and count from the front
 * of the argument list to the end.
 */
package app.drama.ui

import android.content.Context
import androidx.compose.runtime.MutableState

internal suspend fun showPageCoroutine(
    id: Long,
    count: Int?,
    flag: Boolean,
    extraFlag: Boolean,
    context: Context,
    isLoading: MutableState<Boolean>,
    errorMsg: MutableState<String?>,
    coins: MutableState<Int?>,
    pending: MutableState<Boolean>,
) = showPage(flag, extraFlag, context, isLoading, errorMsg, coins, pending, id, count)
