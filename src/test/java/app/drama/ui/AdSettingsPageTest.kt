/*
 * Drives the app from its main screen into settings, opens the ad settings row and checks that the
 * personalised-ads switch starts on and that each tap flips the value under the key
 * personalized_ads_enabled in PrefsStore. The switch's state is read from its content description,
 * and the stored value is read back after each tap, so the screen and the storage are checked
 * together.
 */
package app.drama.ui

import android.app.Application
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import app.store.PrefsStore
import com.fendetra.view.AppHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import androidx.test.core.app.ActivityScenario
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** P7: the personalised-ads switch, reached from settings, is stored where the ad SDK set-up reads it. */
@RunWith(RobolectricTestRunner::class)
class AdSettingsPageTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Set only by the test's launch call; it stays null if the test fails before launching, which
     * is why closeApp uses a safe call.
     */
    private var scenario: ActivityScenario<*>? = null

    @After
    fun closeApp() {
        scenario?.close()
    }

    private val context: Application = ApplicationProvider.getApplicationContext()

    @Test
    fun switchStartsOnAndTogglesTheStoredChoice() {
        scenario = AppHost.launchToMain(compose)
        AppHost.open(compose, "settings")
        compose.onNodeWithText("广告设置").performScrollTo().performClick()
        compose.waitForIdle()
        assertEquals("ad_settings", AppHost.nav().currentDestination?.route)
        val prefs = PrefsStore.getInstance(context)
        compose.onNodeWithContentDescription("已开启个性化广告").assertExists()

        compose.onNodeWithText("个性化广告设置").performClick()
        compose.onNodeWithContentDescription("已关闭个性化广告").assertExists()
        // Each default is the opposite of the value expected, so a missing key fails the assert
        // instead of passing on the default.
        assertFalse(prefs.getBoolean("personalized_ads_enabled", true))

        compose.onNodeWithText("个性化广告设置").performClick()
        assertTrue(prefs.getBoolean("personalized_ads_enabled", false))
    }
}
