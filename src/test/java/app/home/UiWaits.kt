package app.home

import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.navigation.NavBackStackEntry
import app.navigation.NavControllerHolder
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Moves the paused main looper on a little per poll (loads run on IO and post back to it). */
private fun ComposeTestRule.pollUntil(ms: Long, check: () -> Boolean) = waitUntil(ms) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    // A page that never settles is driven frame by frame (see GuessYouLikeTest).
    if (!mainClock.autoAdvance) mainClock.advanceTimeBy(50)
    check()
}

/** Waits until [text] shows, then gives its first node. */
fun ComposeTestRule.awaitText(text: String, substring: Boolean = false, ms: Long = 15_000): SemanticsNodeInteraction {
    try {
        pollUntil(ms) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
    } catch (e: Throwable) {
        throw AssertionError("\"$text\" not shown; shown: " + shownTexts(), e)
    }
    return onAllNodesWithText(text, substring).onFirst()
}

/** Every text on screen, for failure messages. */
fun ComposeTestRule.shownTexts(): List<String> =
    onAllNodes(hasText("", substring = true), useUnmergedTree = true).fetchSemanticsNodes()
        .flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty().map { t -> t.text } }

/** Scrolls whichever scrollable container holds [text] until it shows, then gives its node. */
fun ComposeTestRule.scrollToText(text: String): SemanticsNodeInteraction {
    val scrollables = onAllNodes(hasScrollToNodeAction())
    for (i in 0 until scrollables.fetchSemanticsNodes().size) {
        if (runCatching { scrollables[i].performScrollToNode(hasText(text)) }.isSuccess) break
    }
    return awaitText(text)
}

fun ComposeTestRule.shows(text: String, substring: Boolean = false): Boolean =
    onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()

/** Waits until the running app's current route starts with [prefix]; gives that back stack entry. */
fun ComposeTestRule.awaitRoute(prefix: String, ms: Long = 10_000): NavBackStackEntry {
    pollUntil(ms) { NavControllerHolder.get()?.currentDestination?.route?.startsWith(prefix) == true }
    return NavControllerHolder.get()!!.currentBackStackEntry!!
}
