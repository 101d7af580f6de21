/*
 * Runs OaidInitializer under Robolectric against the test MdidSdkHelper, whose static supported
 * flag chooses between success and the device-not-supported result. A successful run stores a
 * non-blank id under device_oaid, and a second run leaves the same id. An unsupported run returns
 * the error and leaves the stored id in place.
 */
package app.analytics

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.store.PrefsStore
import com.bun.miitmdid.core.MdidSdkHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OaidInitializerTest {
    private val context: Application = ApplicationProvider.getApplicationContext()
    private val prefs = PrefsStore.getInstance(context)

    @After
    fun restore() {
        // Resets the shared static flag so a test that switched support off cannot leak into later
        // tests.
        MdidSdkHelper.supported = true
    }

    @Test
    fun storesTheOaidTheSdkReportsAndKeepsItWhenLaterUnsupported() {
        assertEquals(MdidSdkHelper.INIT_INFO_RESULT_OK, OaidInitializer.initOaid(context))
        val oaid = prefs.getString("device_oaid", null).orEmpty()
        assertFalse(oaid.isBlank())
        // Same device, same OAID.
        OaidInitializer.initOaid(context)
        assertEquals(oaid, prefs.getString("device_oaid", null))

        // A device that reports no OAID support writes nothing, so the stored id stays.
        MdidSdkHelper.supported = false
        assertEquals(MdidSdkHelper.INIT_ERROR_DEVICE_NOSUPPORT, OaidInitializer.initOaid(context))
        assertEquals(oaid, prefs.getString("device_oaid", null))
    }
}
