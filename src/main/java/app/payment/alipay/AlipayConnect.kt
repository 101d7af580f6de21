/*
 * Wraps the Alipay SDK for two flows: paying with an order string, and account authorization that
 * returns an auth code. pay runs the blocking payV2 off the caller's thread. payV2 turns SDK
 * exceptions and the result map into a PayResult of Success, Cancel or Fail and does not throw.
 * authorize builds the OAuth URL, starts OpenAuthTask and suspends until PayAuthCallback resumes
 * it with the code or an AuthError.
 */
package app.payment.alipay

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.util.Log

import com.alipay.sdk.app.OpenAuthTask as AuthClient

import com.alipay.sdk.app.PayTask

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * 支付宝桥接：
 * - [payV2]：按订单串调起支付
 */
object AlipayConnect {
    enum class PayStatus { Success, Cancel, Fail }

    data class PayResult(val status: PayStatus, val message: String? = null)

    class AuthError(message: String, val code: Int = 0) : Exception(message)

    /** payV2 blocks until the user leaves the cashier, so it runs on the IO dispatcher. */
    suspend fun pay(activity: Activity, orderString: String): PayResult =
        withContext(Dispatchers.IO) { payV2(activity, orderString) }

    /**
     * Any exception from PayTask is caught and reported as Fail, with the exception message or a
     * fallback text.
     */
    fun payV2(activity: Activity, orderString: String): PayResult {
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

    /**
     * Resumes the authorize coroutine at most once; a callback that arrives after cancellation or
     * after an earlier resume is dropped by the isActive check.
     */
    class PayAuthCallback(
        private val continuation: CancellableContinuation<String>,
    ) : AuthClient.Callback {
        override fun onResult(resultCode: Int, resultMsg: String?, extData: Bundle?) {
            if (!continuation.isActive) return
            // 9000：授权成功，从 extData 中取授权码
            if (resultCode == 9000) {
                val authCode = extData.authCodeOf()
                if (!authCode.isNullOrBlank()) {
                    continuation.resume(authCode)
                    return
                }
                continuation.resumeWithException(AuthError("未获取到支付宝授权码"))
                return
            }
            // A failure code is kept in AuthError, and a blank SDK message falls back to generic
            // failure text.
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

    /** resultStatus 9000：支付成功；6001：用户取消；其余（含 8000 处理中）按失败处理，memo 作为提示 */
    private fun parsePayResult(result: Map<String, String>?): PayResult {
        // A blank memo is dropped to null, and a null map gives Fail with no message.
        val memo = result?.get("memo")?.takeIf { it.isNotBlank() }
        return when (result?.get("resultStatus")) {
            "9000" -> PayResult(PayStatus.Success, memo)
            "6001" -> PayResult(PayStatus.Cancel, memo)
            else -> PayResult(PayStatus.Fail, memo)
        }
    }

    /**
     * 支付宝账号授权（提现绑定）：返回授权码；失败时抛出 [AuthError]。
     */
    suspend fun authorize(activity: Activity, appId: String?, redirectUri: String?): String {
        if (appId.isNullOrBlank()) throw AuthError("未配置支付宝授权 AppId")
        // appId and redirectUri are URI-encoded, and redirect_uri is appended only when it is
        // non-blank.
        val url = buildString {
            append("https://authweb.alipay.com/auth?auth_type=PURE_OAUTH_SDK&scope=auth_user&state=init&app_id=")
            append(Uri.encode(appId))
            if (!redirectUri.isNullOrBlank()) {
                append("&redirect_uri=")
                append(Uri.encode(redirectUri))
            }
        }
        // The scheme passed to the SDK comes from the package name, so com.example gives
        // com.example.alipayauth.
        return suspendCancellableCoroutine { continuation ->
            AuthClient(activity).execute(
                "${activity.packageName}.alipayauth",
                AuthClient.BizType.AccountAuth,
                mapOf("url" to url),
                PayAuthCallback(continuation),
                true,
            )
        }
    }

    /**
     * A null bundle or a missing key yields null, which the callback reports as a missing auth
     * code.
     */
    private fun Bundle?.authCodeOf(): String? = this?.getString("auth_code")
}
