/*
 * Picks the verification-code button label, checking the countdown first and then the resend
 * state; for example, countdown 5 yields a label ending (5s).
 */
package app.common

import android.content.Context

object VerifyCodeHelper {

    fun getResendLabel(countdown: Int, resendVisibility: Boolean): String {
        return when {
            countdown > 0 -> "重新发送(${countdown}s)"
            resendVisibility -> "重新发送"
            else -> "获取验证码"
        }
    }

    fun showCountdownToast(context: Context, countdown: Int) {
        Toaster.showOnMainThread(context, "请${countdown}秒后再获取")
    }
}
