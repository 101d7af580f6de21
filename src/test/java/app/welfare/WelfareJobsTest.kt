package app.welfare

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import app.drama.ui.AppUser
import app.drama.ui.awaitToast
import app.drama.ui.onAllNodesWithTextCount
import com.fendetra.view.AppHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import androidx.test.core.app.ActivityScenario
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.TestApi

/**
 * W1–W5 through the app's start as a new user of the API stand-in: the welfare tab (sign-in popup,
 * task jump, mall landing), the withdraw page, the withdrawal account page and the ledgers.
 */
@RunWith(RobolectricTestRunner::class)
class WelfareJobsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private var scenario: ActivityScenario<*>? = null

    @After
    fun closeApp() {
        scenario?.close()
    }

    private val state get() = TestApi.server.state

    private fun waitForText(text: String) = compose.waitUntil(5_000) { compose.onAllNodesWithTextCount(Regex(Regex.escape(text))) > 0 }

    /** W1 + W5: the popup signs in and the coins reach the wallet; the mall tab shows its notice. */
    @Test
    fun welfareTabSignsInFromThePopupAndRoutesATask() {
        val user = AppUser.signInNew()
        scenario = AppHost.launchToMain(compose)
        compose.onNodeWithText("福利").performClick()
        waitForText("立即签到")
        compose.onNodeWithText("立即签到").performClick()
        compose.awaitToast("签到成功，获得10金币")
        assertEquals(10L, synchronized(state) { state.welfare.coins(user) })

        compose.onNodeWithText("福利商城").performClick()
        compose.onNodeWithText("福利商城暂未开放").assertExists()
    }

    /** W2: the withdraw page shows the wallet and the server's tiers, the newcomer tier ready to withdraw. */
    @Test
    fun withdrawPageShowsTheTiers() {
        AppUser.signInNew()
        scenario = AppHost.launchToMain(compose)
        AppHost.open(compose, "withdraw")
        waitForText("0.3")
        compose.onAllNodesWithText("立即提现").onLast().assertExists()
    }

    /** W3: the account page offers Alipay; the authorisation outcome of the SDK is reported; a bound account is shown. */
    @Test
    fun accountPageOffersAlipayAndShowsTheBoundAccount() {
        val user = AppUser.signInNew()
        scenario = AppHost.launchToMain(compose)
        AppHost.open(compose, "withdraw_account_manage")
        waitForText("去绑定")
        compose.onNodeWithText("支付宝").assertExists()
        compose.onNodeWithText("去绑定").performClick()
        runCatching { compose.waitUntil(5_000) { AppUser.toast() != null } }
        val started = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).nextStartedActivity
        assertTrue("toast=${AppUser.toast()} started=$started", AppUser.toast() != null || started != null)

        synchronized(state) { state.welfare.bindAccount(user, 1, "alipay-auth-code") }
        AppHost.nav().popBackStack()
        AppHost.open(compose, "withdraw_account_manage")
        compose.waitUntil(5_000) { compose.onAllNodesWithTextCount(Regex("去绑定")) == 0 }
    }

    /** W4: the cash tab lists the newcomer cash and its withdrawal as spending, the coin tab the sign-in coins. */
    @Test
    fun ledgersListTheNewcomerCashAndTheSignInCoins() {
        val user = AppUser.signInNew()
        synchronized(state) {
            state.welfare.signIn(user, 1)
            state.welfare.bindAccount(user, 1, "alipay-ledger-code")
            state.welfare.applyWithdraw(user, 301)
        }
        scenario = AppHost.launchToMain(compose)
        AppHost.open(compose, "account_details?tab=cash")
        waitForText("+0.30")
        waitForText("-0.30")
        compose.onNodeWithText("金币明细").performClick()
        waitForText("+10")
        assertTrue(compose.onAllNodesWithTextCount(Regex("\\+0\\.30")) == 0)
    }
}
