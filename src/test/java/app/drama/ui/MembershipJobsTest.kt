package app.drama.ui

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import app.account.AccountKit
import com.fendetra.view.AppHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import androidx.test.core.app.ActivityScenario
import androidx.compose.ui.test.ExperimentalTestApi
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubserver.TestApi

/** V1–V3: the membership page, buying a tier, the order history, through the app's start. */
@OptIn(ExperimentalCoroutinesApi::class, ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowAlipayPay::class]) // Alipay pays in this class only (V2's paid case)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // a real text layout, so a tap on 点此刷新 lands on the link's characters
class MembershipJobsTest {
    @get:Rule
    val compose = createEmptyComposeRule(StandardTestDispatcher())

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

    /** V2: from the reader's member gate, paid by Alipay: the app confirms the order, shows VIP, and the reader opens the chapter. */
    @Test
    fun paidOrderMakesTheReaderAMember() {
        val user = AppUser.signInNew()
        scenario = AppHost.launchToMain(compose)
        AppHost.open(compose, "comic_reader/1003?chapterId=1003005")
        waitForText("该章节需要开通会员后阅读")
        compose.onNodeWithText("开通会员").performClick()
        waitForText("年度会员")
        compose.onNodeWithText("立即开通").performClick()
        waitForText("选择支付方式")
        compose.onNodeWithText("支付宝").performClick()
        compose.onNodeWithText("确认支付").performClick()
        AccountKit.until(compose) { AppUser.toast() == "开通成功" }
        assertTrue(synchronized(state) { state.isVip(user) })
        compose.onNodeWithContentDescription("VIP").assertExists()

        compose.runOnIdle { AppHost.nav().popBackStack() }
        AccountKit.until(compose) { synchronized(state) { state.readLog.any { it.userId == user.userId && it.chapterId == 1003005L } } }
        assertEquals(0, compose.onAllNodesWithTextCount(Regex("该章节需要开通会员后阅读")))
    }

    /** V2, paid late: the order is paid on the server outside the app's pay flow; 点此刷新 reloads the profile and the page shows the member. */
    @Test
    fun refreshLinkShowsALatePayment() {
        val user = AppUser.signInNew()
        scenario = AppHost.launchToMain(compose)
        AppHost.open(compose, "membership")
        waitForText("暂未开通VIP")
        synchronized(state) { state.createOrder(user, 9001, 2, 2, null, null).also { state.markOrderPaid(it.orderNo) } }

        // The page scrolls to its end on the test dispatcher, so the clock is moved on until it has.
        compose.onNode(hasScrollAction() and hasAnyDescendant(hasText("点此刷新", substring = true)))
            .performSemanticsAction(SemanticsActions.ScrollBy) { it(0f, 10_000f) }
        compose.mainClock.advanceTimeBy(1_000)
        val hint = compose.onNodeWithText("点此刷新", substring = true)
        val layouts = mutableListOf<TextLayoutResult>()
        hint.performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(layouts) }
        val link = layouts.first().getBoundingBox(layouts.first().layoutInput.text.indexOf("点此刷新") + 1)
        hint.performTouchInput { click(link.center) }
        AccountKit.until(compose) { compose.onAllNodesWithContentDescription("VIP").fetchSemanticsNodes().isNotEmpty() }
        assertEquals(0, compose.onAllNodesWithTextCount(Regex("暂未开通VIP")))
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
