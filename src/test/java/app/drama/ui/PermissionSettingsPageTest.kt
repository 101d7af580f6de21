/*
 * Grants only the phone-state permission, opens the system permission page from settings and
 * checks its rows. It then taps two rows and inspects the intents Robolectric recorded as started.
 * The location row must open the app's details page in system settings, and the notification row
 * must open the app's notification settings. lastStarted drains the recorded-activity queue before
 * each tap, so the intent read afterwards belongs to that tap.
 */
package app.drama.ui

import android.Manifest
import android.app.Application
import android.content.Intent
import android.provider.Settings
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import com.fendetra.view.AppHost
import com.fendetra.view.R
import org.junit.Assert.assertEquals
import androidx.test.core.app.ActivityScenario
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** P6: one row per declared sensitive permission, each opening the matching system page. */
@RunWith(RobolectricTestRunner::class)
class PermissionSettingsPageTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private var scenario: ActivityScenario<*>? = null

    @After
    fun closeApp() {
        scenario?.close()
    }

    private val context: Application = ApplicationProvider.getApplicationContext()

    /**
     * Pops every recorded started activity and returns the newest one, or null if the queue was
     * empty; the queue is left empty either way.
     */
    private fun lastStarted(): Intent? {
        var last: Intent? = null
        while (true) last = shadowOf(context).nextStartedActivity ?: return last
    }

    @Test
    fun rowsShowGrantStateAndOpenTheirSettingsPages() {
        shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        scenario = AppHost.launchToMain(compose)
        AppHost.open(compose, "settings")
        compose.onNodeWithText("系统权限设置").performScrollTo().performClick()
        compose.waitForIdle()
        // The app's name from resources, which each row text below embeds in the book-title
        // brackets.
        val app = context.getString(R.string.b)

        compose.onNodeWithText("允许《$app》读取手机状态").assertExists()
        compose.onNodeWithText("去管理 >", useUnmergedTree = true).assertExists()

        // Called only to empty the queue of intents started earlier, such as by the launch, before
        // the location row is tapped.
        lastStarted()
        compose.onNodeWithText("允许《$app》访问地理位置").performClick()
        val details = lastStarted()!!
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.action)
        assertEquals("package:${context.packageName}", details.dataString)

        compose.onNodeWithText("允许《$app》发送通知").performClick()
        val notifications = lastStarted()!!
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, notifications.action)
        assertEquals(context.packageName, notifications.getStringExtra(Settings.EXTRA_APP_PACKAGE))
    }
}
