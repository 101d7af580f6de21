package push

import android.app.Application
import android.os.Looper
import androidx.navigation.NavHostController
import androidx.test.core.app.ApplicationProvider
import app.navigation.NavControllerHolder
import app.navigation.appNavController
import app.navigation.shownRoute
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PushNavigationTest {
    private val context: Application = ApplicationProvider.getApplicationContext()
    private lateinit var nav: NavHostController

    @Before
    fun setUp() {
        nav = appNavController(context, start = "splash")
        NavControllerHolder.controller = nav
    }

    @After
    fun tearDown() {
        NavControllerHolder.controller = null
        AppTracker.pendingUrl()
    }

    @Test
    fun pushRetainedOnSplashOpensWhenMainIsEntered() {
        val body = """{"extra":{"url":"duke://jump?jumpType=4&jumpTarget=notice","log_key":"k1"}}"""
        val url = PushUrlParser.parseBodyUrl(body)!!
        AppTracker.retain(url)
        val scope = CoroutineScope(Dispatchers.Main)
        PendingPushNavigation.launchConsume(scope, context)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("splash", nav.shownRoute())

        // what SplashPage does when it leaves: navigate to main, then tell the tracker
        nav.navigate("main") { popUpTo("splash") { inclusive = true } }
        AppTracker.onEnterMain()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("system_messages", nav.shownRoute())
        assertNull(AppTracker.pendingKey())
        scope.cancel()
    }

    @Test
    fun pushThatCannotBeRoutedStaysPending() = runBlocking {
        nav.navigate("main")
        AppTracker.retain("unknown://nowhere")
        PendingPushNavigation.consume(context)
        assertEquals("main", nav.shownRoute())
        assertEquals("unknown://nowhere", AppTracker.pendingKey())
    }
}
