package app.drama.ui

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.fendetra.view.AppHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import androidx.test.core.app.ActivityScenario
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.TestApi

/** P9 system messages, P10 feedback, through the app's start as a signed-in user. */
@RunWith(RobolectricTestRunner::class)
class MessagesFeedbackTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private var scenario: ActivityScenario<*>? = null

    @After
    fun closeApp() {
        scenario?.close()
    }

    private val state get() = TestApi.server.state

    private fun unread(user: stubserver.User) = synchronized(state) { state.messages(user, null, null).count { !it.read } }

    /** P9: the inbox lists the server's messages; opening one marks it read and follows its jump; "全部已读" reads the rest. */
    @Test
    fun messagesListMarkReadAndOpenTheirJump() {
        val user = AppUser.signInNew()
        scenario = AppHost.launchToMain(compose)
        AppHost.open(compose, "system_messages")
        compose.waitUntil(5_000) { compose.onAllNodesWithTextCount(Regex("会员限时特惠")) > 0 }
        assertEquals(4, unread(user))

        compose.onNodeWithText("会员限时特惠").performClick()
        compose.waitUntil(5_000) { unread(user) == 3 }
        compose.waitForIdle()
        assertEquals("membership", AppHost.nav().currentDestination?.route)

        AppHost.nav().popBackStack()
        compose.waitForIdle()
        compose.onNodeWithText("全部已读").performClick()
        compose.waitUntil(5_000) { unread(user) == 0 }
    }

    /** P10: the form goes to the server, whose refusal of a too short description is shown on the kept page. */
    @Test
    fun feedbackRefusalIsShownOnTheKeptPage() {
        val user = AppUser.signInNew()
        scenario = AppHost.launchToMain(compose)
        AppHost.open(compose, "settings")
        AppHost.open(compose, "feedback")
        val fields = compose.onAllNodes(hasSetTextAction())
        fields[0].performTextInput("卡顿")
        fields[1].performTextInput("13800000000")
        compose.onNodeWithText("提交").performClick()
        compose.awaitToast("请至少输入 5 个字的问题描述")
        assertEquals("feedback", AppHost.nav().currentDestination?.route)

        assertTrue(synchronized(state) { state.feedback.none { it.first == user.userId } })
    }
}
