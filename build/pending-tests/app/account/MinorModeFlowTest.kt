package app.account

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import api.ApiException
import api.UserLoginRequest
import app.common.AppContext
import app.config.RemoteConfigManager
import app.store.NotificationStatus
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Minor mode through RemoteConfigManager against the API stand-in (waits on app.home for its feed). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MinorModeFlowTest {
    private val context: Application = ApplicationProvider.getApplicationContext()
    private val api get() = AccountStandIn.api

    @Before
    fun setUp() {
        AppContext.helper.init(context)
        AccountStandIn.install(context)
        UserSession.clearSession(context)
    }

    private fun login(phone: String) = runBlocking {
        RecordStore.insertRecord(phone, 1)
        val code = api.state.lastSmsCode(phone)!!
        ProfileUpdater.applyUpdate(context, UserLoginRequest.ofMobileSms(phone, code, agreementAccepted = true))
    }

    @Test
    fun minorModeClosesOnlyWithItsPassword() = runBlocking {
        login("13900000026")
        RemoteConfigManager.fetchConfig(context, youthMode = true, password = "1234", confirmPassword = "1234")
        assertTrue(NotificationStatus.isEnabled(context))

        val wrong = runCatching { RemoteConfigManager.fetchConfig(context, youthMode = false, password = "4321") }
        assertEquals("1060", (wrong.exceptionOrNull() as ApiException).apiCode)
        assertTrue(NotificationStatus.isEnabled(context))

        RemoteConfigManager.fetchConfig(context, youthMode = false, password = "1234")
        assertFalse(NotificationStatus.isEnabled(context))
    }

}
