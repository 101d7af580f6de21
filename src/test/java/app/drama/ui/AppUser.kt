package app.drama.ui

import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import app.account.ProfileStore
import app.account.UserSession
import app.common.ActivityTracker
import com.fendetra.view.R
import stubserver.TestApi
import stubserver.User

/** Set-up shared by the settings, welfare and membership tests. */
internal object AppUser {
    /** A new user registered on the API stand-in (one-click login) whose session the app holds. */
    fun signInNew(): User {
        val state = TestApi.server.state
        val login = synchronized(state) { state.login(2, null, null, "test-${System.nanoTime()}", null, null, true) }
        // Pages keyed by the account's phone (withdraw) need one; the stand-in keeps it on the user.
        val phone = "139" + (login.user.userId % 100_000_000).toString().padStart(8, '0')
        synchronized(state) { login.user.mobile = phone }
        UserSession.saveSession(ApplicationProvider.getApplicationContext(), login.token, phone)
        // As the app's own login does, no profile of an earlier account stays cached.
        ProfileStore.instance.clearCachedInfo()
        return login.user
    }

    /** The text of the toast the app's Toaster is showing over the current activity, if any. */
    fun toast(): String? {
        val decor = ActivityTracker.getCurrentActivity()?.window?.decorView as? ViewGroup ?: return null
        return (0 until decor.childCount).map { decor.getChildAt(it) }
            .lastOrNull { it.getTag(R.id.a) == true }?.let { (it as? TextView)?.text?.toString() }
    }
}

/** How many nodes show a text matching [regex]. */
internal fun androidx.compose.ui.test.junit4.ComposeTestRule.onAllNodesWithTextCount(regex: Regex): Int =
    onAllNodes(
        androidx.compose.ui.test.SemanticsMatcher("text matches $regex") { node ->
            node.config.getOrNull(androidx.compose.ui.semantics.SemanticsProperties.Text)?.any { regex.containsMatchIn(it.text) } == true
        },
        useUnmergedTree = true,
    ).fetchSemanticsNodes().size

/** Waits until the Toaster shows [expected]; on timeout fails with the text actually shown. */
internal fun androidx.compose.ui.test.junit4.ComposeTestRule.awaitToast(expected: String) {
    runCatching { waitUntil(5_000) { AppUser.toast() == expected } }
    org.junit.Assert.assertEquals(expected, AppUser.toast())
}
