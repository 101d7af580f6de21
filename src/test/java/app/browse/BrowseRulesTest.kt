package app.browse

import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import app.home.awaitText
import app.home.shows
import com.fendetra.view.AppHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import kotlinx.coroutines.test.StandardTestDispatcher
import androidx.compose.ui.test.ExperimentalTestApi
import kotlinx.coroutines.ExperimentalCoroutinesApi
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.TestApi
import java.time.Duration

/** Rules of the browse pages: the finished board's ranges, the search bar's rotating hint. */
@OptIn(ExperimentalCoroutinesApi::class, ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class BrowseRulesTest {
    @get:Rule
    val compose = createEmptyComposeRule(StandardTestDispatcher())

    /** The finished board has its own ranges: the 90-day range first, then all. */
    @Test
    fun finishedBoardRangesAre90DaysThenAll() {
        AppHost.launchToMain(compose)
        AppHost.open(compose, "rankings?slotCode=完结榜")
        compose.awaitText("近90天")
        assertFalse(compose.shows("近7天"))
        compose.awaitText("深夜便利店")
        assertFalse(compose.shows("凤鸣长安"))
        compose.onNodeWithText("全部").performClick()
        compose.awaitText("凤鸣长安")
    }

    /** The hint turns to the next hot keyword every 3 s; searching with an empty box searches the hint. */
    @Test
    fun emptySearchSearchesTheRotatingHint() {
        val state = TestApi.server.state
        val before = synchronized(state) { state.searchCounts["剑破苍穹录"] ?: 0 }
        AppHost.launchToMain(compose)
        AppHost.open(compose, "search")
        // The first keyword shows twice: as the search bar's hint and as a hot keyword.
        compose.waitUntil(10_000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            compose.onAllNodesWithText("星河彼岸的约定").fetchSemanticsNodes().size == 2
        }
        compose.mainClock.advanceTimeBy(3_100)
        compose.waitUntil(5_000) { compose.onAllNodesWithText("剑破苍穹录").fetchSemanticsNodes().size == 2 }

        compose.onNodeWithText("搜索").performClick()
        compose.awaitText("剑破苍穹录 短剧", substring = true)
        assertEquals(before + 1, synchronized(state) { state.searchCounts["剑破苍穹录"] })
    }
}
