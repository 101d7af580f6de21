package app.account

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import api.ApiException
import api.LoginPromptStore
import api.UserLoginRequest
import app.common.AppContext
import app.profile.ProfileRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The account jobs through the app's own stores against the API stand-in: SMS login (a wrong code
 * first), profile edit, phone change, QQ bind/unbind, logout, session expiry and account deletion.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AccountFlowTest {
    private val context: Application = ApplicationProvider.getApplicationContext()

    private val api get() = AccountStandIn.api

    @Before
    fun setUp() {
        AppContext.helper.init(context)
        AccountStandIn.install(context)
        UserSession.clearSession(context)
        LoginPromptStore.clearPrompt()
    }

    private fun login(phone: String) = runBlocking {
        RecordStore.insertRecord(phone, 1)
        val code = api.state.lastSmsCode(phone)!!
        ProfileUpdater.applyUpdate(context, UserLoginRequest.ofMobileSms(phone, code, agreementAccepted = true))
    }

    @Test
    fun smsLoginRejectsAWrongCodeThenSavesTheSession() = runBlocking {
        val phone = "13900000011"
        val sent = RecordStore.insertRecord(phone, 1)
        assertTrue((sent.countdown ?: 0) > 0)
        val code = api.state.lastSmsCode(phone)!!
        val wrong = if (code == "111111") "222222" else "111111"

        val error = runCatching {
            ProfileUpdater.applyUpdate(context, UserLoginRequest.ofMobileSms(phone, wrong, agreementAccepted = true))
        }.exceptionOrNull()
        assertEquals("1043", (error as ApiException).apiCode)
        assertFalse(UserSession.isLoggedIn(context))

        val result = ProfileUpdater.applyUpdate(context, UserLoginRequest.ofMobileSms(phone, code, agreementAccepted = true))
        assertTrue(UserSession.isLoggedIn(context))
        assertEquals(result.accessToken, UserSession.getAccessToken(context))

        val info = ProfileStore.loadInfo(context, forceRefresh = true)!!
        assertEquals(result.userId, info.userId)
    }

    @Test
    fun profileEditsReachTheServerAndThePrefs() = runBlocking {
        login("13900000012")
        ProfileUpdater2.updateNickname(context, " 新昵称 ")
        ProfileUpdater2.updateBio(context, "简介")
        assertEquals("新昵称", ProfileRepository.getNickname(context))
        val info = ProfileStore.loadInfo(context, forceRefresh = true)!!
        assertEquals("新昵称", info.nickname)
        assertEquals("简介", info.bio)
    }

    @Test
    fun changesTheBoundPhoneAfterVerifyingTheOldOne() = runBlocking {
        val old = "13900000013"
        val new = "13900000014"
        login(old)
        LinkStore.deleteByValue(old)
        val verifyToken = LinkStore.removeItem(api.state.lastSmsCode(old)!!).verifyToken!!
        LinkStore.insertWithKind(new)
        val info = LinkStore.insertEntry(new, api.state.lastSmsCode(new)!!, verifyToken)
        ProfileStore.applyInfo(context, info)
        assertTrue(api.state.users.values.any { it.mobile == new })
        assertNotNull(UserSession.getUserPhone(context))
    }

    @Test
    fun bindsAndUnbindsQq() = runBlocking {
        login("13900000015")
        assertEquals(true, TypeStore.deleteByPath("qq-access-token").qqBound)
        assertEquals(false, TypeStore.clearAll().qqBound)
        // Nothing left to unbind: the server's reason comes back.
        val error = runCatching { TypeStore.clearAll() }.exceptionOrNull()
        assertEquals("1055", (error as ApiException).apiCode)
    }

    @Test
    fun logoutEndsTheSessionOnBothSides() = runBlocking {
        login("13900000017")
        val token = UserSession.getAccessToken(context)
        assertTrue(ProfileRefresher.refreshAndNotify(context))
        assertFalse(UserSession.isLoggedIn(context))
        assertEquals(null, api.state.userByToken(token))
    }

    @Test
    fun anExpiredSessionClearsTheLoginAndPromptsAgain() = runBlocking {
        login("13900000018")
        api.state.logout(UserSession.getAccessToken(context))
        val error = runCatching { ProfileStore.fetchRemote() }.exceptionOrNull()
        assertEquals("", (error as ApiException).apiCode)
        assertFalse(UserSession.isLoggedIn(context))
        assertNotNull(LoginPromptStore.prompt.value)
    }

    @Test
    fun deletingTheAccountRemovesItAndSignsOut() = runBlocking {
        val result = login("13900000019")
        CacheCleaner.clearWithContext(context, null)
        assertFalse(UserSession.isLoggedIn(context))
        assertFalse(api.state.users.values.any { it.userId.toString() == result.userId })
    }
}
