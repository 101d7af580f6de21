package app.drama.ui

import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import java.time.Duration
import androidx.activity.ComponentActivity
import androidx.navigation.compose.rememberNavController
import app.web.RefererTracker
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** J-WEB-1: the `webview?title=&url=` page (URL rules, payment Referer, external schemes). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WebViewPageTest {

    @After
    fun tearDown() = RefererTracker.reset()

    private fun open(url: String): Pair<ComponentActivity, WebView> {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.showPage { WebViewPage(rememberNavController(), "", url) }
        repeat(5) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }
        return activity to findWebView(activity.window.decorView)!!
    }

    private fun findWebView(view: View): WebView? {
        if (view is WebView) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) findWebView(view.getChildAt(i))?.let { return it }
        return null
    }

    @Test
    fun paymentPageLoadsOnceWithRefererAndHandsPayLinksToTheirApps() {
        RefererTracker.prepare()
        RefererTracker.track("https://pay.example/")
        val (activity, webView) = open("  https://h5.example/pay?id=1 ")

        val shadow = shadowOf(webView)
        assertEquals("https://h5.example/pay?id=1", shadow.lastLoadedUrl)
        assertEquals(mapOf("Referer" to "https://pay.example/"), shadow.lastAdditionalHttpHeaders)
        assertNull(RefererTracker.referer())

        val client = webView.webViewClient
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://h5.example/next"))
        assertTrue(client.shouldOverrideUrlLoading(webView, "alipays://platformapi/startapp?appId=1"))
        val started = shadowOf(activity).nextStartedActivity
        assertEquals("alipays", started.data?.scheme)
    }

    @Test
    fun withoutPaymentNonWebLinksAreBlockedAndNonWebUrlsShowBlank() {
        val (activity, webView) = open("javascript:alert(1)")
        assertEquals("about:blank", shadowOf(webView).lastLoadedUrl)

        assertTrue(webView.webViewClient.shouldOverrideUrlLoading(webView, "weixin://wap/pay?x=1"))
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
