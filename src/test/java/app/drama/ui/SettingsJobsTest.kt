/*
 * Launches the app to its main screen, opens settings and drives its rows: the signed-out guards
 * and dark mode, the push permission, cache clearing, the update check and the debug route.
 * Results are read from the nav controller's route, the toast, PrefsStore, Robolectric's recorded
 * permission requests and started intents, and the test server's state. lastStarted both empties
 * the started-intent queue and returns the latest intent. Tests therefore call it once before a
 * tap to discard earlier intents, and once after the tap to read the intent it started.
 */
package app.drama.ui

import android.Manifest
import android.app.Application
import android.content.Intent
import android.provider.Settings
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import app.common.ActivityTracker
import app.network.RequestHeaders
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
import org.robolectric.Shadows.shadowOf
import stubserver.SeedVersion
import stubserver.TestApi
import java.io.File

/** P1–P4, P8: the settings page and what its rows start, through the app's start. */
@RunWith(RobolectricTestRunner::class)
class SettingsJobsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private var scenario: ActivityScenario<*>? = null

    @After
    fun closeApp() {
        scenario?.close()
    }

    private val app: Application = ApplicationProvider.getApplicationContext()

    /**
     * Returns the route pattern of the current destination, not the filled-in path, so routes with
     * arguments are compared in their template form, as in the login check.
     */
    private fun route() = AppHost.nav().currentDestination?.route

    /**
     * Scrolls the settings list to the row before it is used, so a click lands on a row that may
     * lie below the fold; it fails if no node has exactly this text.
     */
    private fun row(text: String) = compose.onNodeWithText(text).performScrollTo()

    /**
     * Pops every recorded started activity and returns the newest one, or null if none was
     * recorded.
     */
    private fun lastStarted(): Intent? {
        var last: Intent? = null
        while (true) last = shadowOf(app).nextStartedActivity ?: return last
    }

    /** P1: the rows; signed out, account rows go to login and "退出登录" only toasts; dark mode is stored. */
    @Test
    fun settingsRowsGuardSignedOutUsersAndStoreDarkMode() {
        scenario = AppHost.launchToMain(compose)
        AppHost.open(compose, "settings")
        // The manifest's version and channel: shown here, sent as mallCode with every request.
        row("当前版本 1.0.1").assertExists()
        assertEquals("official", RequestHeaders.requestHeaders(app)["mallCode"])

        // Signed out, logging out only shows a toast, which is read at once with no wait.
        row("退出登录").performClick()
        assertEquals("请先登录", AppUser.toast())
        row("意见反馈").performClick()
        compose.waitForIdle()
        // The login route is matched in its template form, with the goHome placeholder unfilled.
        assertEquals("login?goHome={goHome}", route())

        // Returns to settings before the dark-mode row is used.
        AppHost.nav().popBackStack()
        compose.waitForIdle()
        row("暗夜模式").performClick()
        compose.onNodeWithContentDescription("暗夜模式已开启").assertExists()
        assertTrue(PrefsStore.getInstance(app).getBoolean("dark_mode_overlay_enabled", false))
    }

    /** P2: without the permission the row asks for it; once allowed it offers the system settings. */
    @Test
    fun pushRowRequestsThePermissionThenPointsToSystemSettings() {
        scenario = AppHost.launchToMain(compose)
        AppHost.open(compose, "settings")
        // With POST_NOTIFICATIONS not yet granted, the switch reads as off, and a tap must request
        // that permission from the current activity.
        compose.onNodeWithContentDescription("推送功能已关闭").performClick()
        compose.waitForIdle()
        val asked = shadowOf(ActivityTracker.getCurrentActivity()).lastRequestedPermission
        assertTrue(asked.requestedPermissions.contains(Manifest.permission.POST_NOTIFICATIONS))

        // After the grant, settings is popped and opened again so that the page reads the
        // permission anew and shows the switch as on.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        AppHost.nav().popBackStack()
        AppHost.open(compose, "settings")
        compose.onNodeWithContentDescription("推送功能已开启").performClick()
        compose.onNodeWithText("关闭推送需前往系统设置中的通知管理。").assertExists()
        lastStarted()
        compose.onNodeWithText("去设置").performClick()
        compose.waitForIdle()
        val settings = lastStarted()!!
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:${app.packageName}", settings.dataString)
    }

    /** P3: the cache size is shown, and clearing empties the cache directories. */
    @Test
    fun clearCacheEmptiesTheCacheDirectories() {
        // Writes a 300,000-byte file into a subdirectory of cacheDir before launch. The shown size
        // is then non-zero, and clearing must also remove nested files.
        val junk = File(app.cacheDir, "junk/a.bin").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(300_000)) }
        scenario = AppHost.launchToMain(compose)
        AppHost.open(compose, "settings")
        // The size text appears once it has been computed; the regex accepts a two-decimal KB or
        // MB figure, so 300,000 bytes on their own would show as 292.97KB.
        compose.waitUntil(5_000) { compose.onAllNodesWithTextCount(Regex("\\d+\\.\\d\\dKB|\\d+\\.\\d\\dMB")) > 0 }

        row("清理缓存").performClick()
        compose.onNodeWithText("确定要清理缓存吗？").assertExists()
        compose.onNodeWithText("确定").performClick()
        compose.waitUntil(5_000) { !junk.exists() }
        // Clearing removes the directory's contents but must keep cacheDir itself.
        assertTrue(app.cacheDir.exists())
    }

    /** P4: no newer version toasts; a newer one shows the dialog whose button opens the download. */
    @Test
    fun updateCheckToastsOrShowsTheDialogThatOpensTheDownload() {
        scenario = AppHost.launchToMain(compose)
        AppHost.open(compose, "settings")
        row("版本信息").performClick()
        compose.waitUntil(5_000) { AppUser.toast() == "已是最新版本" }

        // The seed's version info is swapped for a newer latest version and put back in finally,
        // so later tests see the original seed.
        val seed = TestApi.server.state.seed
        val before = seed.appVersion
        seed.appVersion = SeedVersion().apply { latestVersion = "1.0.9"; minSupportedVersion = "1.0.0"; updateTitle = "发现新版本"; updateContent = "修复问题" }
        try {
            row("版本信息").performClick()
            compose.waitUntil(5_000) { compose.onAllNodesWithTextCount(Regex("修复问题")) > 0 }
            lastStarted()
            compose.onNodeWithText("立即更新").performClick()
            val download = lastStarted()!!
            assertEquals(Intent.ACTION_VIEW, download.action)
            // The download intent's URL must end in the apk path for version 1.0.9.
            assertTrue(download.dataString!!.endsWith("media/app/1.0.9.apk"))
            compose.onNodeWithText("稍后再说").performClick()
            compose.onNodeWithText("立即更新").assertDoesNotExist()
        } finally {
            seed.appVersion = before
        }
    }

    /** P8: the debug page only stays in preview; at runtime it closes itself. */
    @Test
    fun debugPageClosesItselfAtRuntime() {
        scenario = AppHost.launchToMain(compose)
        AppHost.open(compose, "test_debug")
        // Waits until the debug route has closed itself and main is current again.
        AppHost.waitForRoute(compose, "main")
        assertFalse(compose.onAllNodesWithTextCount(Regex("testDebug")) > 0)
    }
}
