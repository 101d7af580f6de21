package app.deeplink

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.test.core.app.ApplicationProvider
import app.nav.NavSource
import app.nav.NavState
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
        compose.runOnIdle { DeepLinkRouter.openUrl(context, url) }
        compose.waitForIdle()
        return nav.shownRoute()
    }

    @Test
    fun jumpLinksOfEachKind() {
        // numeric JumpKinds: product, route (RouteKind and category alias), category
        assertEquals("comic_reader/1001?chapterId=1", open("duke://jump?jumpType=1&jumpTarget=1001"))
        assertEquals("search", open("duke://jump?jumpType=4&jumpTarget=search"))
        assertEquals("work_list/newComic/新漫", open("duke://jump?jumpType=4&jumpTarget=new_comic"))
        assertEquals("primary_category", open("duke://jump?jumpType=3"))
        // textual keys, also on any host whose path is /app/jump
        assertEquals("comic_reader/1002?chapterId=1", open("https://m.web.example/app/jump?jumpType=chapter&jumpTarget=1002:1"))
        assertEquals("rankings?slotCode=boy", open("duke://jump?jumpType=rank&jumpTarget=boy"))
        assertEquals("work_list/topic_5/专题", open("duke://jump?jumpType=topic&jumpTarget=5"))
        assertEquals("comic_detail/1003?chapterId=", open("duke://jump?jumpType=app_page&jumpTarget=1003"))
        assertEquals("membership", open("duke://jump?jumpType=vip"))
        assertEquals(NavSource.Other, NavState.source)
    }

    @Test
    fun webAndPathLinks() {
        assertEquals("webview?title=&url=https://www.example.com/a?b=1", open("https://www.example.com/a?b=1"))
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
        assertEquals("com.android.browser", browser.component?.packageName)

        DeepLinkRouter.openUrl(context, "exampleapp://open")
        val external = shadowOf(context).nextStartedActivity
        assertEquals(Uri.parse("exampleapp://open"), external.data)
        assertEquals(null, external.component)
        NavControllerHolder.controller = host
        assertEquals("main", nav.shownRoute())
    }
}
