package app.drama.ui

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import com.fendetra.view.AppHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import androidx.test.core.app.ActivityScenario
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.TestApi

/** V1–V3: the membership page, buying a tier, the order history, through the app's start. */
@RunWith(RobolectricTestRunner::class)
class MembershipJobsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private var scenario: ActivityScenario<*>? = null

    @After
    fun closeApp() {
        scenario?.close()
    }

    private val state get() = TestApi.server.state

    private fun waitForText(text: String) = compose.waitUntil(5_000) { compose.onAllNodesWithTextCount(Regex(Regex.escape(text))) > 0 }

    private fun ordersOf(user: stubserver.User) = synchronized(state) { state.orders.values.filter { it.userId == user.userId } }

    /** V1 + V2: the server's tiers are shown; the buy bar of the chosen tier offers the server's payment methods. */
    @Test
    fun tiersAreShownAndTheBuyBarOffersThePaymentMethods() {
        AppUser.signInNew()
        scenario = AppHost.launchToMain(compose)
        AppHost.open(compose, "membership")
        waitForText("年度会员")
        compose.onNodeWithText("月度会员").assertExists()

        compose.onNodeWithText("季度会员").performScrollTo().performSemanticsAction(SemanticsActions.OnClick)
        compose.onNodeWithText("立即开通").performClick()
        waitForText("选择支付方式")
        compose.onNodeWithText("微信支付").assertExists()
        compose.onNodeWithText("支付宝").assertExists()
        compose.onNodeWithText("确认支付").assertExists()
    }

    /** V3: the order history lists the user's orders with their state. */
    @Test
    fun orderHistoryListsPaidAndPendingOrders() {
        val user = AppUser.signInNew()
        val paid = synchronized(state) {
            state.createOrder(user, 9001, 2, 2, null, null).also { state.markOrderPaid(it.orderNo) }
        }
        val pending = synchronized(state) { state.createOrder(user, 9003, 1, 2, null, null) }
        scenario = AppHost.launchToMain(compose)
        AppHost.open(compose, "membership")
        waitForText("明细")
        compose.onNodeWithText("明细").performClick()
        compose.waitForIdle()
        assertEquals("membership_order_details", AppHost.nav().currentDestination?.route)
        waitForText("订单号: ${paid.orderNo}")
        compose.onNodeWithText("订单号: ${pending.orderNo}").assertExists()
        compose.onNodeWithText("已支付").assertExists()
        compose.onNodeWithText("待支付").assertExists()
        compose.onNodeWithText("¥ 168").assertExists()
    }
}
