package app.ads

import android.widget.TextView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import app.comics.Viewer
import app.comics.viewsWhere
import app.comics.waitFor
import app.comics.waitForText
import com.fendetra.view.AppHost
import com.velrilio.sdk.WindMillAd
import androidx.compose.ui.test.ExperimentalTestApi
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.After
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** AD2 / AD3 on the ad SDK stand-in, from the app's start. */
@OptIn(ExperimentalCoroutinesApi::class, ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class AdJobsTest {
    @get:Rule
    val compose = createEmptyComposeRule(StandardTestDispatcher())

    @After
    fun fill() {
        WindMillAd.fillAds = true
    }

    /** AD2: with no reward video to fill, the unlock fails: nothing shows, the chapter stays blocked and unread. */
    @Test
    fun rewardVideoWithoutFillLeavesTheChapterBlocked() {
        val user = Viewer.signIn("nofill")
        val scenario = AppHost.launchToMain(compose)
        WindMillAd.fillAds = false
        AppHost.open(compose, "comic_reader/1002?chapterId=1002006")
        compose.waitForText("看一段小视频可免费阅读")
        compose.onNodeWithText("立即解锁").performClick()
        compose.waitFor {
            var failed = false
            scenario.onActivity { failed = it.viewsWhere { v -> (v as? TextView)?.text == "激励视频加载失败" }.isNotEmpty() }
            failed
        }
        scenario.onActivity { assertTrue(it.viewsWhere { v -> v.contentDescription == "ad_close" }.isEmpty()) }
        compose.onNodeWithText("看一段小视频可免费阅读").assertExists()
        assertNull(Viewer.state.history(user)[1002L])
    }

    /** AD3: the interstitial's debug page only stays in preview; opened in the running app it goes back. */
    @Test
    fun adDebugPageLeavesAtRuntime() {
        AppHost.launchToMain(compose)
        AppHost.open(compose, "test_debug")
        compose.waitFor { Viewer.route() == "main" }
    }
}
