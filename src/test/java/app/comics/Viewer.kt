/*
 * Holds the helpers the page tests share. Viewer reads the stub server's state, signs new users in
 * and reports the current navigation route. The ComposeTestRule extensions wait for text, content
 * descriptions or any condition, and the Activity extensions search the classic View tree. Every
 * wait goes through poll, which runs the main looper's work for 50 ms before each check.
 */
package app.comics

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.test.SemanticsNodeInteractionCollection
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ApplicationProvider
import api.UserLoginResultDto
import app.account.UserSession
import app.navigation.NavControllerHolder
import org.robolectric.Shadows.shadowOf
import stubserver.State
import stubserver.TestApi
import java.time.Duration

/** The test's viewer and the waits the page tests share. */
object Viewer {
    val state: State get() = TestApi.server.state

    /** Signs a new user in (one-click login on the server, the session saved as the login page does). */
    fun signIn(tag: String): stubserver.User = login(tag).user

    fun login(tag: String): State.LoginResult {
        // The nanosecond suffix makes each tag unique, so every call creates a fresh server user
        // rather than reusing one.
        val login = state.login(2, null, null, "$tag-${System.nanoTime()}", null, null, true)
        UserSession.saveLoginResult(ApplicationProvider.getApplicationContext(),
            UserLoginResultDto(userId = login.user.userId.toString(), accessToken = login.token))
        return login
    }

    fun route(): String? = NavControllerHolder.get()?.currentBackStackEntry?.destination?.route
}

/**
 * Each check first runs main-looper work due within 50 ms, so callbacks posted there settle before
 * the condition is tested; waits give up after 15 s by default.
 */
private fun ComposeTestRule.poll(ms: Long = 15_000, condition: () -> Boolean) = waitUntil(ms) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    condition()
}

private fun SemanticsNodeInteractionCollection.any() = fetchSemanticsNodes().isNotEmpty()

fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) =
    poll { onAllNodesWithText(text, substring = substring).any() }

fun ComposeTestRule.waitForDescription(text: String, substring: Boolean = false) =
    poll { onAllNodesWithContentDescription(text, substring = substring).any() }

fun ComposeTestRule.waitFor(ms: Long = 15_000, condition: () -> Boolean) = poll(ms, condition)

/** The views the ad SDK stand-in and the toasts put over the activity. */
fun Activity.viewsWhere(match: (View) -> Boolean): List<View> {
    val out = ArrayList<View>()
    // Depth-first, parents before children, so matches come back in tree order.
    fun walk(v: View) {
        if (match(v)) out += v
        if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
    }
    walk(window.decorView)
    return out
}

/**
 * Needs an exact full-text match on a view that is currently shown.
 */
fun Activity.shows(text: String): Boolean = viewsWhere { it is TextView && it.text?.toString() == text && it.isShown }.isNotEmpty()
