/*
 * Turns a created order into a payment action and reports the outcome as a PaymentResult.
 * routePayment picks a path by payProvider, and providers 1, 2 and null go to routeByMode.
 * routeByMode checks the order's flags, then hands off to routeByChannelName, which tries the
 * caller's channel name and finally the order's pay type. Alipay goes through AlipayConnect.pay,
 * and WeChat suspends on a cancellable continuation until BidInitializer's callback fires. H5
 * navigates and returns Pending at once. Most failure paths show a toast before returning Fail.
 */
package payment

import android.app.Activity
import androidx.navigation.NavController
import app.common.Toaster
import app.navigation.navigateToRoute
import app.navigation.navigateWithReferer
import app.order.AppCreateOrderDto
import app.order.extractH5Url
import app.order.extractPayInfoString
import app.order.extractPayObject
import app.order.extractPayUrl
import app.order.getPayType
import app.order.isAppPayment
import app.order.isH5Payment
import app.order.isMiniProgramPay
import app.order.shouldOpenPayPage
import app.payment.alipay.AlipayConnect
import app.payment.alipay.BidInitializer
import app.web.RefererTracker
import com.google.gson.JsonObject
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

object PaymentHandler {

    // -- SDK dispatch ----------------------------------------------------------

    private suspend fun payWithSdk(
        activity: Activity,
        order: AppCreateOrderDto,
    ): PaymentResult {
        // A null pay info string means the order carried nothing to hand to the Alipay SDK, so the
        // call fails early with a toast.
        val payInfo = order.extractPayInfoString()
        if (payInfo == null) {
            Toaster.show(activity, "支付宝支付参数无效")
            return PaymentResult.Fail
        }
        val result = AlipayConnect.pay(activity, payInfo)
        return mapAlipayResult(result, activity)
    }

    // -- Route dispatch --------------------------------------------------------

    suspend fun routePayment(
        activity: Activity,
        navController: NavController?,
        order: AppCreateOrderDto,
        payMethod: String,
    ): PaymentResult {
        // Provider 4 goes straight to Alipay and 3 is refused. Providers 1, 2 and a missing
        // provider all defer to the order's mode flags.
        return when (order.payProvider) {
            4 -> payWithSdk(activity, order)
            3 -> {
                Toaster.show(activity, "当前设备不支持 Apple 内购")
                PaymentResult.Fail
            }
            1, 2 -> routeByMode(activity, navController, order, payMethod)
            null -> routeByMode(activity, navController, order, payMethod)
            else -> {
                Toaster.show(activity, "暂不支持该支付方式")
                PaymentResult.Fail
            }
        }
    }

    // -- Route by channel name -------------------------------------------------

    suspend fun routeByChannelName(
        activity: Activity,
        navController: NavController?,
        order: AppCreateOrderDto,
        channelName: String,
    ): PaymentResult {
        // Trimming and uppercasing lets " alipay " match ALIPAY. Any other name falls back to the
        // order's own pay type, which is compared in lowercase.
        val normalized = channelName.trim().uppercase()
        return when (normalized) {
            "H5" -> openH5Payment(navController, order)
            "ALIPAY" -> payWithSdk(activity, order)
            else -> {
                // Fallback: use the order's pay type
                when (order.getPayType()?.lowercase()) {
                    "app" -> payWithWeChat(activity, order)
                    "h5" -> openH5Payment(navController, order)
                    "mihua-h5" -> openH5Payment(navController, order)
                    "unionpay" -> openH5Payment(navController, order)
                    "alipay" -> payWithSdk(activity, order)
                    "miniprogram" -> {
                        Toaster.show(activity, "暂不支持小程序支付")
                        PaymentResult.Fail
                    }
                    else -> {
                        Toaster.show(activity, "暂不支持该支付")
                        PaymentResult.Fail
                    }
                }
            }
        }
    }

    // -- WeChat SDK ------------------------------------------------------------

    suspend fun payWithWeChat(
        activity: Activity,
        order: AppCreateOrderDto,
    ): PaymentResult {
        val rawObj = order.extractPayObject()
        val params = rawObj?.let(::parseWeChatOrder)
        if (params == null) {
            Toaster.show(activity, "微信支付参数无效")
            return PaymentResult.Fail
        }

        // If BidInitializer.start returns false, no callback is expected, so the coroutine resumes
        // with Fail at once and without a toast.
        return suspendCancellableCoroutine { continuation ->
            val started = BidInitializer.start(activity, params, PayResultCallback(continuation, activity))
            if (!started && continuation.isActive) continuation.resume(PaymentResult.Fail)
        }
    }

    // -- Routing logic ---------------------------------------------------------

    suspend fun routeByMode(
        activity: Activity,
        navController: NavController?,
        order: AppCreateOrderDto,
        payMethod: String,
    ): PaymentResult {
        // Order matters here: an order flagged as both mini-program and app payment is refused
        // rather than sent to WeChat. The caller's channel name decides only when no flag matches,
        // and that path never returns here, so routing cannot loop.
        return when {
            order.isMiniProgramPay() -> {
                Toaster.show(activity, "暂不支持小程序支付")
                PaymentResult.Fail
            }
            order.isAppPayment() -> payWithWeChat(activity, order)
            order.isH5Payment() -> openH5Payment(navController, order)
            else -> routeByChannelName(activity, navController, order, payMethod)
        }
    }

    /**
     * Fallback toast text for Alipay failures that carry no message and for every WeChat failure.
     */
    private const val UNKNOWN_ERROR = "支付失败，请重试"

    // -- H5 navigation ---------------------------------------------------------

    fun openH5Payment(navController: NavController?, order: AppCreateOrderDto): PaymentResult {
        // The H5 URL wins, and the pay URL is used only when extractH5Url returns null. A blank H5
        // URL does not fall through to it; it ends in Fail below.
        val url = order.extractH5Url() ?: order.extractPayUrl()
        if (url.isNullOrBlank()) {
            // The toast needs a Context taken from the NavController, so without one this failure
            // is silent.
            navController?.context?.let { Toaster.show(it, "支付链接无效") }
            return PaymentResult.Fail
        }

        if (navController == null) return PaymentResult.Fail

        // Orders flagged by shouldOpenPayPage use referer-aware navigation, and
        // RefererTracker.prepare is called just before it. Other orders use a plain route.
        if (order.shouldOpenPayPage()) {
            RefererTracker.prepare()
            navController.navigateWithReferer("支付", url, "https://api.example".trim().trimEnd('/'))
        } else {
            navController.navigateToRoute("支付", url)
        }

        // Pending only means the payment page was opened. The real outcome is decided elsewhere,
        // not by this call.
        return PaymentResult.Pending
    }

    // -- Result mapping --------------------------------------------------------

    fun mapAlipayResult(result: AlipayConnect.PayResult, activity: Activity): PaymentResult {
        // Only Fail shows a toast, using the SDK's message when present. Success and Cancel map
        // without any message.
        return when (result.status) {
            AlipayConnect.PayStatus.Success -> PaymentResult.Success
            AlipayConnect.PayStatus.Cancel -> PaymentResult.Cancel
            AlipayConnect.PayStatus.Fail -> {
                Toaster.show(activity, result.message ?: UNKNOWN_ERROR)
                PaymentResult.Fail
            }
        }
    }

    /**
     * WeChat results carry no message, so a failure always shows the generic text.
     */
    private fun mapWeChatStatus(status: BidInitializer.WxPayResult, activity: Activity): PaymentResult {
        return when (status) {
            BidInitializer.WxPayResult.Success -> PaymentResult.Success
            BidInitializer.WxPayResult.Cancel -> PaymentResult.Cancel
            BidInitializer.WxPayResult.Fail -> {
                Toaster.show(activity, UNKNOWN_ERROR)
                PaymentResult.Fail
            }
        }
    }

    /**
     * Bridges BidInitializer's callback to the suspended payWithWeChat call. The isActive check
     * ignores a callback arriving after cancellation or a second callback, since resuming a
     * continuation twice throws.
     */
    private class PayResultCallback(
        private val continuation: CancellableContinuation<PaymentResult>,
        private val activity: Activity,
    ) : (BidInitializer.WxPayResult) -> Unit {
        override fun invoke(result: BidInitializer.WxPayResult) {
            if (continuation.isActive) continuation.resume(mapWeChatStatus(result, activity))
        }
    }

    // -- Param parsing ---------------------------------------------------------

    fun parseWeChatOrder(obj: JsonObject): BidInitializer.WxPayRequest? {
        // Both camelCase and all-lowercase keys are accepted. appId and prepayId are required, and
        // either one missing makes the whole result null. Other fields default to empty, and
        // packageValue defaults to "Sign=WXPay" when it is absent or blank.
        val appId = obj.findString("appId", "appid") ?: return null
        val prepayId = obj.findString("prepayId", "prepayid") ?: return null
        return BidInitializer.WxPayRequest(
            appId = appId,
            partnerId = obj.findString("partnerId", "partnerid").orEmpty(),
            prepayId = prepayId,
            packageValue = obj.findString("packageValue", "package").orEmpty().ifEmpty { "Sign=WXPay" },
            nonceStr = obj.findString("nonceStr", "noncestr").orEmpty(),
            timeStamp = obj.findString("timeStamp", "timestamp").orEmpty(),
            sign = obj.findString("sign").orEmpty(),
        )
    }

    // Returns the first non-null, non-blank trimmed value among the given keys.
    fun JsonObject.findString(vararg keys: String): String? =
        keys.firstNotNullOfOrNull { key -> get(key)?.takeUnless { it.isJsonNull }?.asString?.trim()?.takeIf { it.isNotEmpty() } }
}
