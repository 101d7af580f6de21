/*
 * Drives DeepLinkRouter.openUrl inside the launched app and reads the route that navigation then
 * shows. While a nav controller is held, web links map to the webview route, app-scheme paths to
 * the reader or membership routes, and the check-in link to main. With the controller cleared,
 * links become ACTION_VIEW intents started from the application context. The test puts the
 * controller back before it finishes.
 */
package app.deeplink

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.test.core.app.ApplicationProvider
import app.navigation.NavControllerHolder
import app.navigation.shownRoute
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import com.fendetra.view.AppHost

/** S5: links opened inside the running app land on the routes of the app's jump vocabulary. */
@RunWith(RobolectricTestRunner::class)
class DeepLinkRouterTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context: android.app.Application = ApplicationProvider.getApplicationContext()
    private val nav get() = AppHost.nav()

    @Before
    fun startApp() {
        AppHost.launchToMain(compose)
    }

    private fun open(url: String): String {
        // The router is called on the UI thread through runOnIdle, and waitForIdle lets navigation
        // settle before the shown route is read.
        compose.runOnIdle { DeepLinkRouter.openUrl(context, url) }
        compose.waitForIdle()
        return nav.shownRoute()
    }

    @Test
    fun webAndPathLinks() {
        assertEquals("webview?title=&url=https://www.example.com/a?b=1", open("https://www.example.com/a?b=1"))
        // Both the novelid/noveltitleno form and the bare novelid form reach the reader. When
        // noveltitleno is absent the chapter defaults to 1, as the next case shows.
        assertEquals("comic_reader/1004?chapterId=1", open("exampleapp://x/home/detail?novelid=1004&noveltitleno=1"))
        assertEquals("comic_reader/1005?chapterId=1", open("exampleapp://x/noveldetail?novelid=1005"))
        assertEquals("membership", open("exampleapp://appvippage"))

        // the check-in page is the earn tab of "main", which the main page switches to
        compose.runOnIdle { nav.popBackStack("main", false) }
        assertEquals("main", open("exampleapp://checkinpage"))
        compose.onAllNodesWithText("去提现").onFirst().assertExists()
    }

    @Test
    fun withoutNavControllerLinksLeaveTheApp() {
        // as when no nav host is composed (the app in the background)
        val host = nav
        NavControllerHolder.controller = null
        DeepLinkRouter.openUrl(context, "https://www.example.com/x")
        val browser = shadowOf(context).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals(Uri.parse("https://www.example.com/x"), browser.data)
        // Web links name a browser component explicitly, while the app-scheme link below stays an
        // implicit intent with no component.
        assertEquals("com.android.browser", browser.component?.packageName)
        // the app's own web host too
        DeepLinkRouter.openUrl(context, "https://web.example.com/y")
        assertEquals(Uri.parse("https://web.example.com/y"), shadowOf(context).nextStartedActivity?.data)

        DeepLinkRouter.openUrl(context, "exampleapp://open")
        val external = shadowOf(context).nextStartedActivity
        assertEquals(Uri.parse("exampleapp://open"), external.data)
        assertEquals(null, external.component)
        // Restores the controller so later steps can navigate; the route check confirms nothing
        // was shown in place of main while it was cleared.
        NavControllerHolder.controller = host
        assertEquals("main", nav.shownRoute())
    }
}
