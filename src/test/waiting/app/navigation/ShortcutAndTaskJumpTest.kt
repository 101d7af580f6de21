package app.navigation

import android.app.Application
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
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ShortcutAndTaskJumpTest {
    private val context: Application = ApplicationProvider.getApplicationContext()
    private val nav = appNavController(context)

    private fun shortcut(vararg extras: Pair<String, String>): String {
        ShortcutJumpHandler.parseIntent(Intent().apply { extras.forEach { (k, v) -> putExtra(k, v) } })
        ShortcutJumpHandler.navigateToPayload(nav, ShortcutJumpHandler.takePending()!!)
        return nav.shownRoute()
    }

    @Test
    fun shortcutPayloadsOpenReaderRouteAndWebPage() {
        assertEquals("comic_reader/42?chapterId=7",
            shortcut("jumpType" to "1", "shortcutType" to "1", "productId" to "42", "chapterId" to "7"))
        assertEquals("settings", shortcut("jumpType" to "4", "shortcutType" to "2", "jumpTarget" to "mineSettings"))
        assertEquals("membership", shortcut("jumpType" to "4", "shortcutType" to "3", "jumpTarget" to " VIP "))
        assertEquals("webview?title=&url=https://m.shop.example/vip",
            shortcut("jumpType" to "5", "shortcutType" to "3", "jumpTarget" to "https://m.shop.example/vip"))

        // a launch without shortcutType carries no shortcut
        ShortcutJumpHandler.parseIntent(Intent().putExtra("jumpType", "1"))
        assertNull(ShortcutJumpHandler.takePending())
    }

    @Test
    fun welfareTaskJumps() {
        var tab: Int? = null
        var landing: Landing? = null
        var adWatch: Pair<Long, Int?>? = null
        val options = AppJumpOptions(
            onSwitchMainTab = { tab = it },
            onSwitchEarnLanding = { landing = it },
            onWatchTaskAd = { id, code -> adWatch = id to code },
        )
        fun jump(task: WelfareTaskJump) = nav.navigateRequestExt(task.toNavRequest("任务"), options)

        assertTrue(jump(WelfareTaskJump(jumpType = TargetType.APP_PAGE.value, jumpValue = "mall")))
        assertEquals(1, tab)
        assertEquals(Landing.Mall, landing)

        assertTrue(jump(WelfareTaskJump(userAction = ActionType.AD.value, actionType = 3, relationId = 5L)))
        assertEquals(5L to 3, adWatch)

        assertTrue(jump(WelfareTaskJump(jumpType = TargetType.CHAPTER.value, jumpValue = "12|4")))
        assertEquals("comic_reader/12?chapterId=4", nav.shownRoute())

        // a usable user action wins over the target
        assertTrue(jump(WelfareTaskJump(jumpType = TargetType.H5.value, jumpValue = "https://x.example", userAction = ActionType.LOGIN.value)))
        assertEquals("login?goHome=false", nav.shownRoute())

        // sign-in is no jump of its own: the login type decides
        assertTrue(jump(WelfareTaskJump(userAction = ActionType.SIGN_IN.value, actionType = LoginType.PHONE.value)))
        assertEquals("phone_bind_change/bind", nav.shownRoute())
        assertFalse(jump(WelfareTaskJump(userAction = ActionType.SHARE.value)))
    }
}
