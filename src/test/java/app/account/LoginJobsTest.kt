package app.account

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import app.account.AccountKit.app
import app.account.AccountKit.state
import app.account.AccountKit.until
import app.home.awaitText
import com.fendetra.view.AppHost
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A1 log in and A2 log out, through the app's start. */
@OptIn(ExperimentalCoroutinesApi::class, ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class LoginJobsTest {
    @get:Rule
    val compose = createEmptyComposeRule(StandardTestDispatcher())

    @Before
    fun signedOut() = AccountKit.signedOut()

    @After
    fun closeApp() = AccountKit.closeApp()

    private fun openLogin() {
        AccountKit.launch(compose)
        AppHost.open(compose, "login")
        compose.awaitText("手机号登录")
    }

    /**
     * Taps [text] below the fold of the page (login, settings): the column holding it scrolls to its
     * end first. The scroll runs on the test dispatcher, so the clock is moved on until it has.
     */
    private fun tapBelowTheFold(text: String) {
        compose.awaitText(text)
        compose.onNode(hasScrollAction() and hasAnyDescendant(hasText(text))).performSemanticsAction(SemanticsActions.ScrollBy) { it(0f, 10_000f) }
        compose.mainClock.advanceTimeBy(1_000)
        compose.onNodeWithText(text).performClick()
    }

    /** A1: phone + SMS code after the graphic check; a wrong code is refused first. */
    @Test
    fun smsLoginThroughTheGraphicCheck() {
        openLogin()
        val phone = "13900000101"
        compose.onAllNodes(hasSetTextAction())[0].performTextInput(phone)
        compose.onNodeWithText("获取验证码").performClick()
        compose.onNodeWithText("安全验证").assertExists()
        compose.onNodeWithText("验证完成").performClick()
        until(compose) { state.lastSmsCode(phone) != null }
        val code = state.lastSmsCode(phone)!!
        compose.onAllNodes(hasSetTextAction())[1].performTextInput(if (code == "111111") "222222" else "111111")
        tapBelowTheFold("登录")
        // Without the agreement ticked nothing is sent; with it the wrong code is refused.
        compose.onNodeWithContentDescription("未同意").performClick()
        tapBelowTheFold("登录")
        AccountKit.settle(compose)
        assertFalse(UserSession.isLoggedIn(app))
        assertEquals("login?goHome={goHome}", AccountKit.route())

        compose.onAllNodes(hasSetTextAction())[1].performTextClearance()
        compose.onAllNodes(hasSetTextAction())[1].performTextInput(code)
        tapBelowTheFold("登录")
        until(compose) { UserSession.isLoggedIn(app) }
        assertEquals(phone, AccountKit.user()!!.mobile)
        until(compose) { AccountKit.route() == "main" }
        // The main page's loads after login land before the test ends, not in the next one.
        AccountKit.settle(compose)
    }

    /** A1: one-click login (carrier stand-in) creates the one-click account. */
    @Test
    fun oneClickLogin() {
        openLogin()
        compose.onNodeWithContentDescription("未同意").performClick()
        tapBelowTheFold("本机号码一键登录")
        until(compose) { UserSession.isLoggedIn(app) }
        assertNotNull(AccountKit.user()!!.oneClickId)
    }

    /** A1: QQ login (QQ Connect stand-in, QQ installed) logs in with the QQ account. */
    @Test
    fun qqLogin() {
        AccountKit.installQq()
        openLogin()
        compose.onNodeWithContentDescription("未同意").performClick()
        compose.onNodeWithContentDescription("QQ登录").performClick()
        until(compose) { UserSession.isLoggedIn(app) }
        assertEquals(4, AccountKit.user()!!.registerType)
    }

    /** A2: settings → 退出登录 → 确定 ends the session on both sides and opens login. */
    @Test
    fun logout() {
        AccountKit.login("13900000102")
        val token = UserSession.getAccessToken(app)
        AccountKit.launch(compose)
        AppHost.open(compose, "settings")
        tapBelowTheFold("退出登录")
        compose.awaitText("确定").performClick()
        until(compose) { AccountKit.route() == "login?goHome={goHome}" }
        assertFalse(UserSession.isLoggedIn(app))
        assertNull(state.userByToken(token))
    }
}
