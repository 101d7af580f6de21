/*
 * Drives the running app's nav controller through two reader flows: a round trip from the reader
 * to membership, and a chapter jump from the catalog back into the reader. Each test starts from
 * the main screen. It navigates with the app's navigation extensions, then reads NavState,
 * AnalyticsTracker's events flow and the reader entry's saved state.
 */
package app.nav

import androidx.test.core.app.ApplicationProvider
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
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.fendetra.view.AppHost
import org.junit.Before
import kotlinx.coroutines.test.StandardTestDispatcher
import androidx.compose.ui.test.ExperimentalTestApi
import kotlinx.coroutines.ExperimentalCoroutinesApi
import org.junit.Rule

@OptIn(ExperimentalCoroutinesApi::class, ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class MembershipReturnTest {
    @get:Rule
    val compose = createEmptyComposeRule(StandardTestDispatcher())

    /**
     * A getter, so each use reads the controller of the app that startApp launched.
     */
    private val nav get() = AppHost.nav()

    @Before
    fun startApp() {
        AppHost.launchToMain(compose)
    }

    @Test
    fun paidMembershipFromReaderMarksTheReaderAndResetsTheSource() = runBlocking {
        nav.navigateToReader("1001", "1")
        // The padded id is stored as given and still parses to 1001L, so parseTargetId trims it.
        nav.navigateToMembershipFromReader(" 1001 ")
        assertEquals(NavSource.Reader, NavState.source)
        assertEquals(1001L, NavState.parseTargetId())
        // first() reads the current value of the events flow. The navigation below should raise
        // that value by exactly one.
        val revision = AnalyticsTracker.events().first()

        NavDispatcher.navigate(nav)

        // The whole back stack is searched because membership, not the reader, may be on top.
        val reader = nav.currentBackStack.value.first { it.destination.route?.startsWith("comic_reader/") == true }
        assertNotNull(reader.savedStateHandle.get<String>("reader_vip_sync"))
        assertEquals(revision + 1, AnalyticsTracker.events().first())
        assertEquals(NavSource.Membership, NavState.source)
    }

    @Test
    fun jumpFromCatalogReusesTheReaderBelow() {
        nav.navigateToReader("1001", "1")
        nav.navigate("comic_catalog/1001?chapterId=1&isSerializing=-1")
        // The padded chapter " 2 " is trimmed. No second reader is pushed: the catalog is popped
        // back to the reader with chapterId 1, and "2" is left in that reader's saved state as a
        // pending jump.
        nav.navigateToReaderOrJump("1001", " 2 ")
        assertEquals("comic_reader/1001?chapterId=1", nav.shownRoute())
        assertEquals("2", nav.currentBackStackEntry!!.savedStateHandle.get<String>("reader_pending_chapter_jump"))
    }
}
