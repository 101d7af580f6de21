package app.deeplink

import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.navigation.NavHostController
import androidx.test.core.app.ApplicationProvider
import app.nav.NavSource
import app.nav.NavState
import app.navigation.Landing
import app.navigation.NavControllerHolder
import app.navigation.PendingNavigation
import app.navigation.appNavController
import app.navigation.shownRoute
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DeepLinkRouterTest {
    private val context: Application = ApplicationProvider.getApplicationContext()
    private lateinit var nav: NavHostController

    @Before
    fun setUp() {
        nav = appNavController(context)
        NavControllerHolder.controller = nav
    }

    @After
    fun tearDown() {
        NavControllerHolder.controller = null
    }

    private fun open(url: String): String {
        DeepLinkRouter.openUrl(context, url)
        return nav.shownRoute()
    }

    @Test
    fun jumpLinksOfEachKind() {
        // numeric JumpKinds: product, route (RouteKind and category alias), category
        assertEquals("comic_reader/88?chapterId=1", open("duke://jump?jumpType=1&jumpTarget=88"))
        assertEquals("search", open("duke://jump?jumpType=4&jumpTarget=search"))
        assertEquals("work_list/newComic/新漫", open("duke://jump?jumpType=4&jumpTarget=new_comic"))
        assertEquals("primary_category", open("duke://jump?jumpType=3"))
        // textual keys, also on any host whose path is /app/jump
        assertEquals("comic_reader/12?chapterId=3", open("https://m.web.example/app/jump?jumpType=chapter&jumpTarget=12:3"))
        assertEquals("rankings?slotCode=boy", open("duke://jump?jumpType=rank&jumpTarget=boy"))
        assertEquals("work_list/topic_5/专题", open("duke://jump?jumpType=topic&jumpTarget=5"))
        assertEquals("comic_detail/12345?chapterId=", open("duke://jump?jumpType=app_page&jumpTarget=12345"))
        assertEquals("membership", open("duke://jump?jumpType=vip"))
        assertEquals(NavSource.Other, NavState.source)
    }

    @Test
    fun webAndPathLinks() {
        assertEquals("webview?title=&url=https://www.example.com/a?b=1", open("https://www.example.com/a?b=1"))
        assertEquals("comic_reader/7?chapterId=2", open("exampleapp://x/home/detail?novelid=7&noveltitleno=2"))
        assertEquals("comic_reader/9?chapterId=1", open("exampleapp://x/noveldetail?novelid=9"))
        assertEquals("membership", open("exampleapp://appvippage"))

        // the check-in page is the earn tab of "main"; without tab callbacks the tab is left pending
        nav.popBackStack("main", false)
        assertEquals("main", open("exampleapp://checkinpage"))
        assertEquals(1, PendingNavigation.takePendingTab())
        assertEquals(Landing.Center, PendingNavigation.takePendingLanding())
    }

    @Test
    fun withoutNavControllerLinksLeaveTheApp() {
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
        assertEquals("main", nav.shownRoute())
    }
}
