/*
 * On launch, retries redeeming an order number left from an earlier payment flow, but only for a
 * logged-in user.
 */
package app.drama.ui

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import api.UserInfoDto
import app.account.UserSession
import app.nav.OrderGuard

internal class PayLaunchCoroutine(
    private val context: Context,
    private val controller: NavController,
    private val state: MutableState<UserInfoDto?>,
    private val state1: MutableIntState,
) {
    suspend fun run() {
        if (!UserSession.isLoggedIn(context)) return
        val pending = OrderGuard.pendingOrderNo ?: return
        // Failures are swallowed, and the stored order number is not cleared here.
        runCatching { redeemMembership(controller, context, state, state1, pending, true) }
    }
}
