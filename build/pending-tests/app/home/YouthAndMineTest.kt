package app.home

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.account.UserSession
import app.config.RemoteConfigManager
import app.drama.ui.ItemAction
import app.drama.ui.loadMineUnreadCount
import app.drama.ui.mineRouteOf
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class YouthAndMineTest {
    private val context: Application = ApplicationProvider.getApplicationContext()

    /** M8: the youth-mode home lists only youth works, as recommend cards whose layouts alternate. */
    @Test
    fun youthHomeListsYouthWorks() = runBlocking {
        val api = HomeStandIn.start(context)
        val page = RemoteConfigManager.fetchPages(page = 1)

        val youthIds = api.state.works.values.filter { it.youth }.map { it.id.toString() }
        assertEquals(youthIds.sorted(), page.items.map { it.productId }.sorted())
        assertEquals(youthIds.size.toLong(), page.total)
        assertEquals(listOf(CardLayout.Hero, CardLayout.Horizontal), page.items.take(2).map { it.layout })
    }

    /** M10: the mine tab's message entry shows the signed-in user's unread count, refreshed after reading. */
    @Test
    fun mineUnreadCountFollowsTheInbox() = runBlocking {
        val api = HomeStandIn.start(context)
        assertEquals(0L, loadMineUnreadCount(context))
        assertEquals("login?goHome=false", mineRouteOf(ItemAction.Messages, loggedIn = false, info = null))

        val login = api.state.login(2, null, null, "mine-test", null, null, true)
        UserSession.saveSession(context, login.token, null)
        try {
            val unread = api.state.messages(login.user, null, null).count { !it.read }.toLong()
            assertTrue(unread > 0)
            assertEquals(unread, loadMineUnreadCount(context))
            assertEquals("system_messages", mineRouteOf(ItemAction.Messages, loggedIn = true, info = null))

            api.state.markRead(login.user, api.state.messages(login.user, null, null).map { it.messageId }, null)
            assertEquals(0L, loadMineUnreadCount(context))
        } finally {
            UserSession.logout(context)
        }
    }
}
