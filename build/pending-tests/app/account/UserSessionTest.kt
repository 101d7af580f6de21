package app.account

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import api.ApiException
import api.LoginPromptStore
import api.UserLoginResultDto
import api.UserSessionHelper
import app.common.AppContext
import app.network.TokenCache
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UserSessionTest {
    private val context: Application = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        AppContext.helper.init(context)
        UserSession.clearSession(context)
        LoginPromptStore.clearPrompt()
    }

    private fun loginResult(token: String?) = UserLoginResultDto(
        userId = "10001", nickname = " 读者 ", avatar = null, mobile = "13800000001",
        newUser = true, accessToken = token, expiresIn = null,
    )

    @Test
    fun savesTheLoginResultAndClearsItOnLogout() {
        UserSession.saveLoginResult(context, loginResult(" tk-1 "))
        assertTrue(UserSession.isLoggedIn(context))
        assertEquals("tk-1", UserSession.getAccessToken(context))
        assertEquals("tk-1", TokenCache.token)
        assertEquals("13800000001", UserSession.getUserPhone(context))
        assertEquals("10001", UserSession.getDisplayId(context))

        UserSession.clearSession(context)
        assertFalse(UserSession.isLoggedIn(context))
        assertNull(UserSession.getAccessToken(context))
        assertNull(TokenCache.token)
        assertFalse(UserSession.hasPhone(context))
    }

    @Test
    fun blankTokenStoresNothing() {
        val error = runCatching { UserSession.saveLoginResult(context, loginResult("  ")) }.exceptionOrNull()
        assertTrue(error is ApiException)
        assertFalse(UserSession.isLoggedIn(context))
        assertNull(UserSession.getUserPhone(context))
    }

    @Test
    fun blankEnvelopeCodeEndsTheSessionAndRaisesTheLoginPrompt() {
        UserSession.saveLoginResult(context, loginResult("tk-2"))
        // A business error with a code keeps the session.
        UserSessionHelper.initOnBlankCode("1043", "验证码错误")
        assertTrue(UserSession.isLoggedIn(context))
        assertNull(LoginPromptStore.prompt.value)

        UserSessionHelper.initOnBlankCode(" ", "登录已过期，请重新登录")
        assertFalse(UserSession.isLoggedIn(context))
        assertNull(TokenCache.token)
        assertEquals("登录已过期，请重新登录", LoginPromptStore.prompt.value?.message)
    }
}
