/*
 * Drives minor mode end to end through the app's UI under Robolectric, checking each outcome
 * against the stub server's user record and the app's NotificationStatus and PasswordLock stores.
 * turnOn is the shared setup: it logs in, launches, and goes from settings through the intro and
 * the set and confirm password pages until the mode is on. Most tests then reach the close page
 * through openClose and follow one path: closing with the password, lockout after wrong entries,
 * or a password reset by SMS. The remaining test checks the youth home feed before and after a
 * relaunch.
 */
package app.account

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import app.account.AccountKit.app
import app.account.AccountKit.state
import app.account.AccountKit.until
import app.home.awaitText
import app.home.shows
import app.store.NotificationStatus
import app.store.PasswordLock
import com.fendetra.view.AppHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A10 minor mode: intro → set/confirm, close (lockout), forgot password by SMS, identity quiz. */
@RunWith(RobolectricTestRunner::class)
class MinorModeJobsTest {
    /**
     * No activity exists until AccountKit.launch starts one, so each test decides when the app
     * starts and in which session.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Resets the singletons that outlive Robolectric's new App, so a lock or enabled notifications
     * from an earlier test do not carry over.
     */
    @Before
    fun signedOut() = AccountKit.signedOut()

    @After
    fun closeApp() = AccountKit.closeApp()

    /**
     * onNode expects exactly one text field, which holds on the password pages this is used on.
     */
    private fun enterPassword(password: String, button: String) {
        compose.onNode(hasSetTextAction()).performTextInput(password)
        compose.onNodeWithText(button).performClick()
    }

    private fun turnOn(phone: String) {
        // The login comes before launch so the app starts with a session already stored.
        AccountKit.login(phone)
        AccountKit.launch(compose)
        AppHost.open(compose, "settings")
        compose.onNodeWithText("未成年人模式").performClick()
        compose.awaitText("开启未成年人模式").performClick()
        // The route is compared as its template, not as the filled-in mode.
        until(compose) { AccountKit.route() == "minor_mode_password/{mode}" }
        enterPassword("1234", "下一步")
        // Waits for the confirm step before typing again; otherwise the second entry would go into
        // the field that was just filled.
        until(compose) { compose.onAllNodes(hasText("确认密码")).fetchSemanticsNodes().isNotEmpty() }
        enterPassword("1234", "确定")
        // Turning the mode on also enables notifications locally, so the setup ends only once both
        // the server and the app side have changed.
        until(compose) { AccountKit.user()!!.youthMode && NotificationStatus.isEnabled(app) }
    }

    private fun openClose() {
        // Opens the close page directly, with close as the mode segment of the route.
        AppHost.open(compose, "minor_mode_password/close")
        until(compose) { compose.onAllNodes(hasText("关闭未成年人模式")).fetchSemanticsNodes().isNotEmpty() }
    }

    /** A10: set + confirm turns the mode on; the close page turns it off with the password. */
    @Test
    fun setAndCloseMinorMode() {
        turnOn("13900000401")
        openClose()
        enterPassword("1234", "确定")
        // Closing must undo both sides that turnOn waited for.
        until(compose) { !AccountKit.user()!!.youthMode && !NotificationStatus.isEnabled(app) }
    }

    /** M8: minor mode turned on in settings makes home the youth feed (youth works only); a cold start keeps it. */
    @Test
    fun minorModeHomeIsTheYouthFeed() {
        turnOn("13900000404")
        AppHost.waitForMain(compose)
        // Checks for youth content and the 退出 control, and checks that a regular title is absent.
        val youthFeed = {
            compose.awaitText("星河彼岸的约定")
            assertTrue(compose.shows("退出"))
            assertFalse(compose.shows("剑破苍穹录"))
        }
        youthFeed()
        // Closing and launching again in the same test is a cold start, so the mode now has to
        // come from stored state.
        AccountKit.closeApp()
        AccountKit.launch(compose)
        youthFeed()
    }

    /** A10 rule: five wrong passwords lock closing; the right one is then not even sent. */
    @Test
    fun wrongPasswordsLockTheClosePage() {
        turnOn("13900000402")
        openClose()
        // Each wrong entry gets time to reach the server and update PasswordLock before the next
        // one.
        repeat(5) {
            enterPassword("9999", "确定")
            AccountKit.settle(compose, 800)
        }
        assertTrue(PasswordLock.isLocked(app))
        // The right password after the lock must leave the server's youthMode true, which shows it
        // was never sent.
        enterPassword("1234", "确定")
        AccountKit.settle(compose, 800)
        assertTrue(AccountKit.user()!!.youthMode)
    }

    /** A10: forgot password → SMS verification of the bound phone → new password set and confirmed. */
    @Test
    fun forgotPasswordResetsBySms() {
        val phone = "13900000403"
        turnOn(phone)
        // The login's code is kept so that a newly sent code can be told apart from it.
        val loginCode = state.lastSmsCode(phone)
        openClose()
        compose.onNodeWithText("点我解决").performClick()
        until(compose) { AccountKit.route() == "verify_phone?purpose={purpose}" }
        compose.onNodeWithText("获取验证码").performClick()
        until(compose) { state.lastSmsCode(phone) != loginCode }
        compose.onNode(hasSetTextAction()).performTextInput(state.lastSmsCode(phone)!!)
        compose.onNodeWithText("验证并重置密码").performClick()
        until(compose) { compose.onAllNodes(hasText("重置密码")).fetchSemanticsNodes().isNotEmpty() }
        enterPassword("5678", "下一步")
        until(compose) { compose.onAllNodes(hasText("确认密码")).fetchSemanticsNodes().isNotEmpty() }
        enterPassword("5678", "确定")
        // The server holds the new password first; the next wait checks that the app has returned
        // to the close page.
        until(compose) { AccountKit.user()!!.youthPassword == "5678" }
        until(compose) { compose.onAllNodes(hasText("关闭未成年人模式")).fetchSemanticsNodes().isNotEmpty() }
    }
}
