package app.drama.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import app.welfare.WelfareSignInSection

/** Runs reloadPage for the section's sign-in type with its final flag set to true. */
internal suspend fun reloadPageCoroutine(
    model: WelfareSignInSection,
    flag: Boolean,
    extraFlag: Boolean,
    navController: NavController,
    context: Context,
    isLoading: MutableState<Boolean>,
    errorMsg: MutableState<String?>,
    coins: MutableState<Int?>,
    pending: MutableState<Boolean>,
    message: MutableState<String?>,
) = reloadPage(
    flag, extraFlag, navController, context, isLoading, errorMsg, coins, pending, message, model.signInType, true
)
