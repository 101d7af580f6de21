package app.nav

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.navigation.appNavController
import app.navigation.navigateToMembershipFromReader
import app.navigation.navigateToReader
import app.navigation.navigateToReaderOrJump
import app.navigation.shownRoute
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MembershipReturnTest {
    private val context: Application = ApplicationProvider.getApplicationContext()
    private val nav = appNavController(context)

    @Test
    fun paidMembershipFromReaderMarksTheReaderAndResetsTheSource() = runBlocking {
        nav.navigateToReader("5", "3")
        nav.navigateToMembershipFromReader(" 5 ")
        assertEquals(NavSource.Reader, NavState.source)
        assertEquals(5L, NavState.parseTargetId())
        val revision = AnalyticsTracker.events().first()

        NavDispatcher.navigate(nav)

        val reader = nav.currentBackStack.value.first { it.destination.route?.startsWith("comic_reader/") == true }
        assertNotNull(reader.savedStateHandle.get<String>("reader_vip_sync"))
        assertEquals(revision + 1, AnalyticsTracker.events().first())
        assertEquals(NavSource.Membership, NavState.source)
    }

    @Test
    fun jumpFromCatalogReusesTheReaderBelow() {
        nav.navigateToReader("5", "3")
        nav.navigate("comic_catalog/5?chapterId=3&isSerializing=-1")
        nav.navigateToReaderOrJump("5", " 8 ")
        assertEquals("comic_reader/5?chapterId=3", nav.shownRoute())
        assertEquals("8", nav.currentBackStackEntry!!.savedStateHandle.get<String>("reader_pending_chapter_jump"))
    }
}
