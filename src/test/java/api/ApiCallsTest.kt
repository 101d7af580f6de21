package api

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import app.account.AccountKit
import app.account.AccountKit.app
import app.account.AccountKit.until
import app.account.UserSession
import com.fendetra.view.AppHost
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** S7 session expiry through the app's start, and the error mapping of api/ApiCalls. */
@RunWith(RobolectricTestRunner::class)
class ApiCallsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Before
    fun signedOut() = AccountKit.signedOut()

    @After
    fun closeApp() = AccountKit.closeApp()

    private fun failure(block: suspend () -> Unit): ApiException = runBlocking {
        runCatching { block() }.exceptionOrNull() as? ApiException ?: throw AssertionError("expected an ApiException")
    }

    /** S7: a session the server has dropped is cleared on the next call, and the overlay offers login. */
    @Test
    fun expiredSessionOffersLogin() {
        AccountKit.login("13900000501")
        AccountKit.state.logout(UserSession.getAccessToken(app))
        AccountKit.launch(compose)
        compose.onNodeWithText("我的").performClick()
        until(compose) { LoginPromptStore.prompt.value != null }
        assertFalse(UserSession.isLoggedIn(app))
        compose.onNodeWithText("去登录").performClick()
        until(compose) { AccountKit.route() == "login?goHome={goHome}" }
    }

    /** A business failure keeps the server's code and text, and the session (only a blank code ends it). */
    @Test
    fun businessFailureKeepsCodeAndSession() {
        AccountKit.login("13900000502")
        val e = failure { val page = ApiCalls.callForData { ServiceLocator.comicListService.getChapterPage(null, 987654321L) } }
        assertEquals("2101", e.apiCode)
        assertTrue(e.message!!.isNotBlank())
        assertTrue(UserSession.isLoggedIn(app))
    }

    /** A failure without server text shows the HTTP status text, else the code table's text. */
    @Test
    fun failureWithoutTextUsesCodeTable() {
        assertEquals("该章节需要开通会员后阅读", ApiException("2110", null).errorMessage())
        assertEquals("服务器异常，请稍后重试", ApiException("9999", null, 500).errorMessage())
    }
}
