package app.drama

import android.os.Looper
import android.widget.TextView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeUp
import app.comics.Viewer
import app.comics.viewsWhere
import app.comics.waitFor
import app.comics.waitForText
import com.fendetra.view.AppHost
import org.junit.Assert.assertTrue
import androidx.compose.ui.test.ExperimentalTestApi
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The drama player's jobs D1–D4, from the app's start through `drama_player/{workId}?episodeId=`. */
@OptIn(ExperimentalCoroutinesApi::class, ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class DramaPlayerTest {
    @get:Rule
    val compose = createEmptyComposeRule(StandardTestDispatcher())

    private val state get() = Viewer.state

    /** Lets [seconds] of the player's clock pass (the page's ticker runs on the main looper). */
    private fun play(seconds: Int) = repeat(seconds * 4) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
        compose.mainClock.advanceTimeBy(250)
    }

    /** D1: the drama opens at its episode with the source comic's link. */
    @Test
    fun episodeOpensWithItsSourceComic() {
        Viewer.signIn("drama")
        AppHost.launchToMain(compose)
        AppHost.open(compose, "drama_player/2001")
        compose.waitForText("天文社", substring = true)
        compose.waitForText("原著漫画：星河彼岸的约定", substring = true)
    }

    /** D2: the opened episode is recorded on the server; a player still at 0 s (nothing decodes here) reports no progress. */
    @Test
    fun playbackRecordsTheEpisodeAndSkipsAZeroPosition() {
        val user = Viewer.signIn("progress")
        AppHost.launchToMain(compose)
        AppHost.open(compose, "drama_player/2002")
        compose.waitForText("残剑", substring = true)
        compose.waitFor { state.history(user)[2002L] != null }
        play(11)
        assertTrue(state.progress["u:${user.userId}"].isNullOrEmpty())
    }

    /** D4: after three minutes of watching, a native ad page follows the episode; "关闭" takes it out. */
    @Test
    fun nativeAdPageFollowsLongWatching() {
        Viewer.signIn("dramaad")
        val scenario = AppHost.launchToMain(compose)
        AppHost.open(compose, "drama_player/2001?episodeId=2001001")
        compose.waitForText("天文社", substring = true)
        play(181)
        compose.onRoot().performTouchInput { swipeUp() }
        compose.waitForText("广告")
        // the native ad (stand-in placeholder) is drawn on the ad page
        compose.waitFor { var drawn = false; scenario.onActivity { drawn = it.viewsWhere { v -> (v as? TextView)?.text == "广告" }.isNotEmpty() }; drawn }
        compose.onNodeWithText("关闭").performClick()
        compose.waitFor { compose.onAllNodesWithText("广告").fetchSemanticsNodes().isEmpty() }
        assertTrue(compose.onAllNodesWithText("屋顶", substring = true).fetchSemanticsNodes().isNotEmpty())
    }
}
