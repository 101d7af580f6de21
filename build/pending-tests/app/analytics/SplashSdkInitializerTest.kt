package app.analytics

// Pending: move to src/test/java/app/analytics/ once SplashSdkInitializer and the files it runs
// (QqConnectManager, UmengInitializer, OneClickPrefetch) build; see stubs/README.md.

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.login.LoginSwitch
import app.store.PrefsStore
import app.tracker.TrackerInitializer
import com.umeng.message.PushAgent
import com.velrilio.sdk.WindMillAd
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SplashSdkInitializerTest {
    private val context: Application = ApplicationProvider.getApplicationContext()
    private val prefs = PrefsStore.getInstance(context)

    @After
    fun restore() {
        PushAgent.registerFails = false
    }

    @Test
    fun withoutConsentNothingIsStarted() {
        prefs.setPrivacyAgreed(false)
        runBlocking { SplashSdkInitializer.initSplashSdks(context) }
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(WindMillAd.sharedAds().isStarted)
        assertNull(prefs.getString("device_oaid", null))
        assertNull(prefs.getString("umeng_device_token", null))
        assertNull(TrackerInitializer.getDeviceId(context))
    }

    @Test
    fun afterConsentRunsTheInitOrderAndStoresOaidAndPushToken() {
        prefs.setPrivacyAgreed(true)
        runBlocking { SplashSdkInitializer.initSplashSdks(context) }
        // The push register and the one-click prefetch answer on the main thread.
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(WindMillAd.sharedAds().isStarted)
        assertFalse(prefs.getString("device_oaid", null).isNullOrBlank())
        assertFalse(prefs.getString("umeng_device_token", null).isNullOrBlank())
        assertFalse(TrackerInitializer.getDeviceId(context).isNullOrBlank())
        assertTrue(LoginSwitch.isEnabled())
        assertTrue(prefs.getBoolean("yidun_one_click_prefetch_ok", false))
    }

    @Test
    fun failedPushRegisterStoresNoToken() {
        prefs.setPrivacyAgreed(true)
        PushAgent.registerFails = true
        runBlocking { SplashSdkInitializer.initSplashSdks(context) }
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(prefs.getString("umeng_device_token", null))
        assertEquals(false, prefs.getString("device_oaid", null).isNullOrBlank())
    }
}
