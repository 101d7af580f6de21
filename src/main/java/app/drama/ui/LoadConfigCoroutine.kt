/*
 * Adapts loadConfig to take a WelfareSignInSection, passing the flags, navigation, context and
 * state holders through in the same order.
 */
package app.drama.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import app.welfare.WelfareSignInSection

/**
 * The section's receiveTarget becomes loadConfig's last argument, and loadConfig's result is
 * returned.
 */
internal suspend fun loadConfigCoroutine(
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
) = loadConfig(
    flag, extraFlag, navController, context, isLoading, errorMsg, coins, pending, message, model.receiveTarget
)
