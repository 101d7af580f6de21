package app.home

import android.Manifest
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import app.account.UserSession
import app.navigation.PendingNavigation
import app.store.PrefsStore
import com.fendetra.view.App
import com.fendetra.view.AppHost
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.TestApi

@RunWith(RobolectricTestRunner::class)
class MainPageTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /** M1: main shows the 4 tabs, asks for the notification permission, switches tabs and takes a pending tab. */
    @Test
    fun mainHasFourTabsTakesAPendingTabAndAsksForNotifications() {
        // Not yet asked in this app install (the prefs outlive a test in this JVM).
        PrefsStore.getInstance(ApplicationProvider.getApplicationContext()).putBoolean("notification_permission_prompted", false)
        val scenario = AppHost.launchToMain(compose)
        listOf("首页", "福利", "书架", "我的").forEach { compose.awaitText(it) }
        scenario.onActivity { activity ->
            assertArrayEquals(
                arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                shadowOf(activity).lastRequestedPermission.requestedPermissions,
            )
        }
        compose.awaitText("搜索作品")

        compose.onNodeWithText("我的").performClick()
        compose.awaitText("登录/注册")

        // A push or deep link leaves a pending tab: main takes it and switches.
        compose.runOnIdle { PendingNavigation.setPendingTab(0) }
        compose.awaitText("搜索作品")
    }

    /** M10: signed out the mine tab offers login; signed in it shows the profile and the unread count, and opens messages. */
    @Test
    fun mineTabShowsProfileAndUnreadMessages() {
        val context = ApplicationProvider.getApplicationContext<App>()
        val state = TestApi.server.state
        val login = synchronized(state) { state.login(2, null, null, "mine-tab", null, null, true) }
        login.user.nickname = "阿木"
        UserSession.saveSession(context, login.token, null)
        try {
            AppHost.launchToMain(compose)
            compose.onNodeWithText("我的").performClick()
            compose.awaitText("阿木")
            val unread = synchronized(state) { state.messages(login.user, null, null).count { !it.read } }
            compose.awaitText(unread.toString())

            compose.onNodeWithText("消息通知").performClick()
            assertEquals("system_messages", compose.awaitRoute("system_messages").destination.route)
        } finally {
            UserSession.logout(context)
        }
    }

    /** Signed out, the entries that need an account open login instead. */
    @Test
    fun signedOutMineEntriesOpenLogin() {
        AppHost.launchToMain(compose)
        compose.onNodeWithText("我的").performClick()
        compose.awaitText("会员中心").performClick()
        assertEquals(false, compose.awaitRoute("login").arguments?.getBoolean("goHome"))
        compose.runOnIdle { AppHost.nav().popBackStack() }
        compose.awaitText("我的钱包").performClick()
        compose.awaitRoute("login")
    }
}
