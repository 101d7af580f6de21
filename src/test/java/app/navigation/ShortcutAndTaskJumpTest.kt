/*
 * Checks two kinds of in-app jump against the running app. Home-screen shortcut extras go through
 * ShortcutJumpHandler.parseIntent, and welfare task jumps go through WelfareTaskJump.toNavRequest
 * and navigateRequestExt. Each case waits for Compose to go idle and then reads the shown route,
 * or it reads the values that the AppJumpOptions callbacks captured.
 */
package app.navigation

import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import app.welfare.ActionType
import app.welfare.LoginType
import app.welfare.TargetType
import app.welfare.WelfareTaskJump
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.fendetra.view.AppHost
import org.junit.Rule

/** S3: a home-screen shortcut launch opens its target; welfare task jumps route inside the app. */
@RunWith(RobolectricTestRunner::class)
class ShortcutAndTaskJumpTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context: android.app.Application = ApplicationProvider.getApplicationContext()
    /**
     * A getter, so it reads the controller only after launchToMain has run.
     */
    private val nav get() = AppHost.nav()

    /** What MainActivity.onNewIntent does with a shortcut launch while the app runs. */
    private fun shortcut(vararg extras: Pair<String, String>): String {
        // Every extra is put as a string. waitForIdle lets the navigation settle before the route
        // is read.
        ShortcutJumpHandler.parseIntent(Intent().apply { extras.forEach { (k, v) -> putExtra(k, v) } })
        compose.waitForIdle()
        return nav.shownRoute()
    }

    @Test
    fun shortcutLaunchesOpenReaderRouteAndWebPage() {
        AppHost.launchToMain(compose)
        // jumpType "1" with a product and chapter opens the reader with both ids filled in.
        assertEquals("comic_reader/1001?chapterId=1",
            shortcut("jumpType" to "1", "shortcutType" to "1", "productId" to "1001", "chapterId" to "1"))
        // jumpType "4" uses the same route names as parseRoute, so "mineSettings" opens settings
        // and " VIP " opens membership.
        assertEquals("settings", shortcut("jumpType" to "4", "shortcutType" to "2", "jumpTarget" to "mineSettings"))
        assertEquals("membership", shortcut("jumpType" to "4", "shortcutType" to "3", "jumpTarget" to " VIP "))
        // jumpType "5" opens the web view with an empty title and the jump target as its url.
        assertEquals("webview?title=&url=https://m.shop.example/vip",
            shortcut("jumpType" to "5", "shortcutType" to "3", "jumpTarget" to "https://m.shop.example/vip"))

        // a launch without shortcutType carries no shortcut
        ShortcutJumpHandler.parseIntent(Intent().putExtra("jumpType", "1"))
        // Without shortcutType nothing is left pending for later.
        assertNull(ShortcutJumpHandler.takePending())
    }

    @Test
    fun welfareTaskJumps() {
        AppHost.launchToMain(compose)
        // These capture what the callbacks receive, for jumps that switch tabs or start an ad
        // instead of navigating.
        var tab: Int? = null
        var landing: Landing? = null
        var adWatch: Pair<Long, Int?>? = null
        val options = AppJumpOptions(
            onSwitchMainTab = { tab = it },
            onSwitchEarnLanding = { landing = it },
            onWatchTaskAd = { id, code -> adWatch = id to code },
        )
        fun jump(task: WelfareTaskJump) = nav.navigateRequestExt(task.toNavRequest("任务"), options).also { compose.waitForIdle() }

        // An app-page jump to "mall" does not navigate: it switches to main tab 1 and sets the
        // earn landing to Mall.
        assertTrue(jump(WelfareTaskJump(jumpType = TargetType.APP_PAGE.value, jumpValue = "mall")))
        assertEquals(1, tab)
        assertEquals(Landing.Mall, landing)

        // An ad action passes the relation id and the action type to onWatchTaskAd as (5, 3).
        assertTrue(jump(WelfareTaskJump(userAction = ActionType.AD.value, actionType = 3, relationId = 5L)))
        assertEquals(5L to 3, adWatch)

        // A chapter target written as "1001|1" opens the reader on work 1001, chapter 1.
        assertTrue(jump(WelfareTaskJump(jumpType = TargetType.CHAPTER.value, jumpValue = "1001|1")))
        assertEquals("comic_reader/1001?chapterId=1", nav.shownRoute())

        // a usable user action wins over the target
        assertTrue(jump(WelfareTaskJump(jumpType = TargetType.H5.value, jumpValue = "https://x.example", userAction = ActionType.LOGIN.value)))
        assertEquals("login?goHome=false", nav.shownRoute())

        // sign-in is no jump of its own: the login type decides
        assertTrue(jump(WelfareTaskJump(userAction = ActionType.SIGN_IN.value, actionType = LoginType.PHONE.value)))
        // With a sign-in action, the PHONE login type routes to phone binding in bind mode.
        assertEquals("phone_bind_change/bind", nav.shownRoute())
        // A share action is not handled, so navigateRequestExt returns false.
        assertFalse(jump(WelfareTaskJump(userAction = ActionType.SHARE.value)))
    }
}
