/*
 * Adds six extra comics to the test server's works and opens the comic reader-end page for work
 * 1001. It then checks that tapping the change-batch button replaces the first batch of
 * guess-you-like works with one that holds 作品3001. The extras are removed in finally, so the
 * shared server state is restored even if an assert fails. The main clock is driven by hand for
 * this page.
 */
package app.home

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performSemanticsAction
import org.robolectric.shadows.ShadowToast
import com.fendetra.view.AppHost
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.TestApi
import stubserver.Work
import java.time.LocalDateTime

@RunWith(RobolectricTestRunner::class)
class GuessYouLikeTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /** M9: "换一批" replaces the guess-you-like works with the next batch the server names. */
    @Test
    fun changeBatchShowsTheNextBatch() {
        val state = TestApi.server.state
        // Six more comics, least collected, so the candidates make two batches of six.
        val extra = (1..6).map { extraComic(3000L + it) }
        synchronized(state) { extra.forEach { state.works[it.id] = it } }
        try {
            AppHost.launchToMain(compose)
            // The reader-end page never lets Compose report idle here, so its frames are driven by hand.
            compose.mainClock.autoAdvance = false
            compose.runOnUiThread { AppHost.nav().navigate("comic_reader_end/1001") }
            compose.awaitText("凤鸣长安")
            // The first batch must not already hold an extra comic, or the check after the tap
            // would prove nothing.
            assertFalse(compose.shows("作品3001"))

            compose.awaitText("换一批").performSemanticsAction(SemanticsActions.OnClick)
            // On a timeout, the latest toast is added to the error to show why the batch did not
            // change.
            runCatching { compose.awaitText("作品3001") }.onFailure {
                throw AssertionError("toast: " + ShadowToast.getTextOfLatestToast(), it)
            }
            assertFalse(compose.shows("凤鸣长安"))
        } finally {
            synchronized(state) { extra.forEach { state.works.remove(it.id) } }
        }
    }

    /**
     * Builds a comic with zero reads and zero collects, listed and updated 400 days ago, so it
     * ranks among the least collected candidates.
     */
    private fun extraComic(id: Long): Work {
        val now = LocalDateTime.now()
        return Work(
            id = id, type = 1, name = "作品$id", author = "作者", intro = "", recommendCopy = "", categoryIds = emptyList(),
            audience = "girl", status = 2, hot = false, youth = false, readCount = 0, collectCount = 0, score = "8.0",
            listed = now.minusDays(400), updated = now.minusDays(400), baseReads = emptyMap(), screenType = 1, isAi = 0,
            sourceComicId = null, adaptDramaIds = emptyList(),
        )
    }
}
