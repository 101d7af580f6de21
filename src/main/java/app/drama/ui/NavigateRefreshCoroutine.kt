/*
 * Adapts navigateRefresh to take a WelfareSignInSection, passing the flags, navigation, context
 * and state holders through in the same order.
 */
package app.drama.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import app.welfare.WelfareSignInSection

/**
 * The section's signInType becomes navigateRefresh's last argument, and navigateRefresh's result
 * is returned.
 */
internal suspend fun navigateRefreshCoroutine(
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
) = navigateRefresh(
    flag, extraFlag, navController, context, isLoading, errorMsg, coins, pending, message, model.signInType
)
