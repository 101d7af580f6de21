/*
 * Runs account-security tasks through the app's UI and checks each step against the stub server's
 * user record. Compose work runs on a StandardTestDispatcher, so queued coroutines run only as the
 * test clock moves or while until and settle pump the main looper. Each test logs in before
 * launching and opens account_security by route. One test binds and unbinds QQ, and the other
 * changes the bound phone through SMS verification and the bind page.
 */
package app.account

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import app.account.AccountKit.app
import app.account.AccountKit.state
import app.account.AccountKit.until
import app.home.awaitText
import com.fendetra.view.AppHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A7 bind/unbind, A8 change phone, A9 delete account, through the app's start. */
@OptIn(ExperimentalCoroutinesApi::class, ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class SecurityJobsTest {
    /**
     * With StandardTestDispatcher, coroutines launched by Compose wait for the test clock instead
     * of running at once.
     */
    @get:Rule
    val compose = createEmptyComposeRule(StandardTestDispatcher())

    @Before
    fun signedOut() = AccountKit.signedOut()

    @After
    fun closeApp() = AccountKit.closeApp()

    /** A7: account & security binds QQ, then unbinds it after the confirm dialog. */
    @Test
    fun bindAndUnbindQq() {
        // QQ is registered before launch so the app finds it installed and can offer QQ binding.
        AccountKit.installQq()
        AccountKit.login("13900000301")
        AccountKit.launch(compose)
        AppHost.open(compose, "account_security")
        // Two rows reading 未绑定 mean the page has loaded its binding state, so the tap below acts
        // on loaded data.
        until(compose) { compose.onAllNodes(androidx.compose.ui.test.hasText("未绑定")).fetchSemanticsNodes().size == 2 }
        compose.onNodeWithText("QQ").performClick()
        until(compose) { AccountKit.user()!!.qqOpenid != null }
        // The server keeps the openid as soon as the bind succeeds, and the page shows 解绑 only
        // after it has refreshed.
        until(compose) { compose.onAllNodes(androidx.compose.ui.test.hasText("解绑")).fetchSemanticsNodes().isNotEmpty() }

        // Tapping a bound QQ row opens the unbind confirmation and does not start a new bind.
        compose.onNodeWithText("QQ").performClick()
        compose.onNodeWithText("确定解除绑定？").assertExists()
        compose.onNodeWithText("确定").performClick()
        until(compose) { AccountKit.user()!!.qqOpenid == null }
    }

    /** A8: change phone: verify the old phone by SMS, then bind the new one with its code. */
    @Test
    fun changeBoundPhone() {
        val old = "13900000302"
        val new = "13900000303"
        AccountKit.login(old)
        // Kept so the wait below can tell when a fresh verification code has been sent.
        val loginCode = state.lastSmsCode(old)
        AccountKit.launch(compose)
        AppHost.open(compose, "account_security")
        // The match is by substring on the old number's last digits, so the full text of the row
        // does not have to be known.
        until(compose) { compose.onAllNodes(androidx.compose.ui.test.hasText("0302", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("手机号").performClick()
        until(compose) { AccountKit.route() == "verify_phone?purpose={purpose}" }
        compose.awaitText("获取验证码").performClick()
        until(compose) { state.lastSmsCode(old) != null && state.lastSmsCode(old) != loginCode }
        compose.onNode(hasSetTextAction()).performTextInput(state.lastSmsCode(old)!!)
        compose.onNodeWithText("验证后绑定新手机号").performClick()
        until(compose) { AccountKit.route() == "phone_bind_change/{mode}" }
        compose.awaitText("确认更换")

        // The fields are picked by position: the first takes the new phone and the second its SMS
        // code.
        compose.onAllNodes(hasSetTextAction())[0].performTextInput(new)
        compose.onNodeWithText("获取验证码").performClick()
        until(compose) { state.lastSmsCode(new) != null }
        compose.onAllNodes(hasSetTextAction())[1].performTextInput(state.lastSmsCode(new)!!)
        compose.onNodeWithText("确认更换").performClick()
        until(compose) { AccountKit.user()!!.mobile == new }
        // The change must reach both the server's record and the phone in the app's local session.
        assertEquals(new, UserSession.getUserPhone(app))
        // Lets calls started after the change finish before the test ends, so none of them land in
        // the next test.
        AccountKit.settle(compose)
    }
}
