/*
 * Runs one membership purchase. It parses the tier's product id and finds a host activity, submits
 * an order on the IO dispatcher, then hands the result to the payment handler and reacts to its
 * outcome. The order number is stored in OrderGuard before payment so it can still be redeemed
 * later. Cancel and fail clear that number. Errors become a toast, and the sheet flag is cleared
 * on every exit.
 */
package app.drama.ui

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import api.UserInfoDto
import app.common.ActivityResolver
import app.common.Toaster
import app.nav.NavState
import app.nav.OrderGuard
import app.order2.OrderService
import app.payment.PaymentUiOption
import api.ApiCalls
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import payment.PaymentHandler
import payment.PaymentResult
import java.util.concurrent.CancellationException

internal class PayFlowCoroutine(
    private val tier: MembershipTier,
    private val context: Context,
    private val controller: NavController,
    private val payUi: PaymentUiOption,
    private val state: MutableState<UserInfoDto?>,
    private val state1: MutableIntState,
    private val sheetState: MutableState<Boolean>,
) {
    suspend fun run() {
        try {
            // A blank or non-numeric id aborts before any network call, and the catch below turns
            // it into a toast.
            val productId = tier.productId.trim().toLongOrNull()
                ?: throw IllegalArgumentException("")
            val activity = ActivityResolver.findActivity(context)
                ?: throw IllegalStateException("当前无法调起支付")
            val submitResult = withContext(Dispatchers.IO) {
                OrderService.submitOrder(
                    productId = productId,
                    payChannel = payUi.payChannel,
                    payScene = 2,
                    payWay = payUi.payWay,
                    payType = payUi.payType ?: "APP",
                    clientRequestNo = "${System.currentTimeMillis()}-$productId",
                    sourceProductId = NavState.parseTargetId(),
                )
            }
            val orderNo = submitResult.orderNo?.trim().orEmpty()
            if (orderNo.isEmpty()) throw IllegalStateException("")
            // Saved before routing so that a pending or interrupted payment can be redeemed later
            // by PayLaunchCoroutine.
            OrderGuard.pendingOrderNo = orderNo
            val paymentResult = PaymentHandler.routePayment(activity, controller, submitResult, payUi.payWay)
            when (paymentResult) {
                PaymentResult.Success -> redeemMembership(controller, context, state, state1, orderNo, true)
                // Pending keeps the guard set for that later redeem.
                PaymentResult.Pending -> Unit
                PaymentResult.Cancel -> {
                    OrderGuard.reset()
                    Toaster.show(context, "")
                }
                PaymentResult.Fail -> {
                    OrderGuard.reset()
                }
            }
        } catch (ce: CancellationException) {
            // Rethrown so coroutine cancellation is not reported as a payment error.
            throw ce
        } catch (e: Exception) {
            Toaster.show(context, ApiCalls.errorMessage(e, ""))
        } finally {
            // Runs after success, failure or cancellation, so the sheet always closes.
            sheetState.value = false
        }
    }
}
