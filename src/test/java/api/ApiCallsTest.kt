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
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.TestApi

/** S7 session expiry through the app's start, and the error mapping of api/ApiCalls. */
@RunWith(RobolectricTestRunner::class)
class ApiCallsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private fun failure(block: suspend () -> Unit): ApiException = runBlocking {
        runCatching { block() }.exceptionOrNull() as? ApiException ?: throw AssertionError("expected an ApiException")
    }

    /** S7: a session the server has dropped is cleared on the next call, and the overlay offers login. */
    @Test
    fun expiredSessionOffersLogin() {
        AccountKit.login("13900000501")
        AccountKit.state.logout(UserSession.getAccessToken(app))
        AppHost.launchToMain(compose)
        compose.onNodeWithText("我的").performClick()
        until(compose) { LoginPromptStore.prompt.value != null }
        assertFalse(UserSession.isLoggedIn(app))
        compose.onNodeWithText("去登录").performClick()
        until(compose) { AccountKit.route() == "login?goHome={goHome}" }
    }

    /** Business failures keep the server's code and text and the session; a dead server is NETWORK. */
    @Test
    fun failuresMapToTheirCodes() {
        AccountKit.login("13900000502")
        val e = failure { val page = ApiCalls.callForData { ServiceLocator.comicListService.getChapterPage(null, 987654321L) } }
        assertEquals("2101", e.apiCode)
        assertTrue(e.message!!.isNotBlank())
        assertTrue(UserSession.isLoggedIn(app))

        val server = TestApi.server
        val port = java.net.URI(server.baseUrl).port
        server.stop()
        try {
            val down = failure { val config = ApiCalls.callForData { ServiceLocator.sessionService.fetch() } }
            assertEquals("NETWORK", down.apiCode)
            assertTrue(UserSession.isLoggedIn(app))
        } finally {
            server.start(port)
        }
    }
}
