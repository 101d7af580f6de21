package app.drama.ui

import android.content.Context
import androidx.compose.runtime.MutableState

// Runs resumeSetup with its final flag set to true.
internal suspend fun resumeSetupCoroutine(
    flag: Boolean,
    context: Context,
    isLoading: MutableState<Boolean>,
    errorMsg: MutableState<String?>,
    coins: MutableState<Int?>,
) = resumeSetup(flag, context, isLoading, errorMsg, coins, true)
