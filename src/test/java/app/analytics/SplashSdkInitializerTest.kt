package app.analytics


import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.login.LoginSwitch
import app.store.PrefsStore
import app.tracker.TrackerInitializer
import com.velrilio.sdk.WindMillAd
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** S2: after consent the SDK set-up runs in order and stores the device ids and push token. */
@RunWith(RobolectricTestRunner::class)
class SplashSdkInitializerTest {
    private val context: Application = ApplicationProvider.getApplicationContext()
    private val prefs = PrefsStore.getInstance(context)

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
}
