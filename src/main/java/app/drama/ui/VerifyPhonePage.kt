/*
 * Two suspend functions turn the code in otpState into a verify token and move the user on. Each
 * function trims the result's verifyToken, treats a null or blank token as failure with a toast,
 * and reports thrown errors through ApiCalls.errorMessage. Cancellation is rethrown, and the
 * finally block sets verifyingState to false on every outcome. verifyPhoneChange keeps the token
 * in UserSession and opens the phone-bind change route. verifyPhoneReset keeps it in PasswordStore
 * and opens the password reset route.
 */
package app.drama.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import api.ApiCalls
import app.account.LinkStore
import app.common.Toaster
import app.config.RemoteConfigManager
import app.navigation.AppRoutes
import app.store.PasswordStore
import app.account.UserSession
import java.util.concurrent.CancellationException

suspend fun verifyPhoneChange(
    context: Context,
    controller: NavController,
    otpState: MutableState<String>,
    verifyingState: MutableState<Boolean>
) {
    try {
        val sliceCodeResult = LinkStore.removeItem(otpState.value)
        val base64EncodeResult = sliceCodeResult.verifyToken?.trim() ?: ""
        if (base64EncodeResult.isNotEmpty()) {
            UserSession.saveVerifyToken(base64EncodeResult)
            // launchSingleTop avoids a second copy if the change route is already on top.
            controller.navigate(AppRoutes.phoneBindChangePath("change")) {
                launchSingleTop = true
            }
        } else {
            Toaster.show(context, "验证失败，请重试")
        }
    } catch (error: CancellationException) {
        throw error
    } catch (error: Exception) {
        Toaster.show(context, ApiCalls.errorMessage(error, "验证失败"))
    } finally {
        verifyingState.value = false
    }
}

suspend fun verifyPhoneReset(
    context: Context,
    controller: NavController,
    otpState: MutableState<String>,
    verifyingState: MutableState<Boolean>
) {
    try {
        val sliceCodeResult = RemoteConfigManager.fetchRecord(otpState.value)
        val base64EncodeResult = sliceCodeResult.verifyToken?.trim() ?: ""
        if (base64EncodeResult.isNotEmpty()) {
            PasswordStore.saveVerifyToken(base64EncodeResult)
            // Clears the stored password before the reset_set screen opens.
            PasswordStore.setPassword(null)
            controller.navigate(AppRoutes.minorModePasswordPath("reset_set")) {
                // Removes the verify_phone entry itself from the back stack, so Back from the
                // reset screen skips the verification step.
                popUpTo("verify_phone?purpose={purpose}") {
                    inclusive = true
                }
            }
        } else {
            Toaster.show(context, "验证失败，请重试")
        }
    } catch (error: CancellationException) {
        throw error
    } catch (error: Exception) {
        Toaster.show(context, ApiCalls.errorMessage(error, "验证失败"))
    } finally {
        verifyingState.value = false
    }
}
