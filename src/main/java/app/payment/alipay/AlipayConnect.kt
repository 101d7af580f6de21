package app.payment.alipay

import android.app.Activity
import android.os.Bundle
import android.util.Log

import auth.AuthClient

import com.alipay.sdk.app.PayTask

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.CancellableContinuation

/**
 * 支付宝桥接：
 * - [payV2]：按订单串调起支付
 */
object AlipayConnect {
    fun payV2(activity: Activity, orderString: String): PayResult {
        // Any exception from the SDK call becomes a Fail result instead of propagating.
        val result = runCatching { PayTask(activity).payV2(orderString, true) }
        return result.fold(
            onSuccess = { parsePayResult(it) },
            onFailure = { e ->
                Log.w("DukeAlipayConnect", "payV2 failed", e)
                PayResult(
                    status = PayStatus.Fail,
                    message = e.message ?: "支付宝调起失败",
                )
            },
        )
    }

    class PayAuthCallback(
        private val continuation: CancellableContinuation<String>,
    ) : AuthClient.Callback {
        override fun onResult(resultCode: Int, resultMsg: String?, extData: Bundle?) {
            // The continuation may already be cancelled or resumed; resuming again would throw
            // IllegalStateException.
            if (!continuation.isActive) return
            // 9000：授权成功，从 extData 中取授权码
            if (resultCode == 9000) {
                val authCode = extData.authCodeOf()
                // Success with a missing or blank code still resumes with an AuthError.
                if (!authCode.isNullOrBlank()) {
                    continuation.resume(authCode)
                    return
                }
                continuation.resumeWithException(AuthError("未获取到支付宝授权码"))
                return
            }
            // A blank message falls back to the default text; resultCode is kept.
            val msg = resultMsg?.orEmpty()?.trim().orEmpty()
            continuation.resumeWithException(
                AuthError(
                    msg.takeIf(String::isNotEmpty) ?: "支付宝授权失败",
                    resultCode,
                )
            )
        }
    }

    private object IgnoreErrorHandler : (Throwable) -> Unit {
        override fun invoke(p1: Throwable) = Unit
    }
}
