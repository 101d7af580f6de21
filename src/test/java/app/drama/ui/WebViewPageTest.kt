/*
 * Checks the in-app web page opened through the nav controller. With a payment Referer, the URL is
 * trimmed and loaded once with a Referer header, and app schemes such as alipays are handed to an
 * external activity. Without one, a javascript URL is replaced by about:blank, and non-web links
 * are swallowed. The WebView is found by walking the view tree, and Robolectric's shadows record
 * the loaded URLs, headers and started intents. RefererTracker is prepared before
 * navigateWithReferer, and its state is read after the load and again after leaving the page.
 */
package app.drama.ui

import android.app.Application
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import app.common.ActivityTracker
import app.navigation.AppRoutes
import app.navigation.navigateWithReferer
import app.web.RefererTracker
import com.fendetra.view.AppHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import androidx.test.core.app.ActivityScenario
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** P11: the `webview?title=&url=` page (URL rules, payment Referer, external schemes). */
@RunWith(RobolectricTestRunner::class)
class WebViewPageTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private var scenario: ActivityScenario<*>? = null

    @After
    fun closeApp() {
        scenario?.close()
    }

    private val app: Application = ApplicationProvider.getApplicationContext()

    private fun webView(view: View? = ActivityTracker.getCurrentActivity()?.window?.decorView): WebView? {
        if (view is WebView) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) webView(view.getChildAt(i))?.let { return it }
        return null
    }

    /**
     * Empties Robolectric's queue of started activities, so the next read sees only intents
     * started after this call.
     */
    private fun drainStarted() {
        while (shadowOf(app).nextStartedActivity != null) Unit
    }

    @Test
    fun paymentPageLoadsOnceWithRefererAndHandsPayLinksToTheirApps() {
        scenario = AppHost.launchToMain(compose)
        // What an H5 payment does (PaymentHandler.openH5Payment).
        RefererTracker.prepare()
        // The URL has leading and trailing spaces, which the page must trim before loading, as the
        // next assert checks.
        compose.runOnIdle { AppHost.nav().navigateWithReferer("支付", "  https://h5.example/pay?id=1&s=2 ", "https://pay.example/") }
        compose.waitForIdle()
        compose.onNodeWithText("支付").assertExists()

        val webView = webView()!!
        assertEquals("https://h5.example/pay?id=1&s=2", shadowOf(webView).lastLoadedUrl)
        assertEquals(mapOf("Referer" to "https://pay.example/"), shadowOf(webView).lastAdditionalHttpHeaders)
        // The Referer is consumed by the load, so the tracker holds none afterwards.
        assertNull(RefererTracker.referer())

        val client = webView.webViewClient
        // false lets the WebView follow an https link itself; true for the alipays link means the
        // page took the link and started an activity for it.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://h5.example/next"))
        drainStarted()
        assertTrue(client.shouldOverrideUrlLoading(webView, "alipays://platformapi/startapp?appId=1"))
        assertEquals("alipays", shadowOf(app).nextStartedActivity?.data?.scheme)

        // Leaving the page ends the payment mode.
        compose.runOnIdle { AppHost.nav().popBackStack() }
        compose.waitForIdle()
        assertFalse(RefererTracker.isEnabled())
    }

    @Test
    fun withoutPaymentNonWebLinksAreBlockedAndNonWebUrlsShowBlank() {
        scenario = AppHost.launchToMain(compose)
        // Passes an empty title and a javascript URL; the page falls back to a default title and
        // loads about:blank instead.
        AppHost.open(compose, AppRoutes.webviewPath("", "javascript:alert(1)"))
        compose.onNodeWithText("详情").assertExists()
        val webView = webView()!!
        assertEquals("about:blank", shadowOf(webView).lastLoadedUrl)

        drainStarted()
        assertTrue(webView.webViewClient.shouldOverrideUrlLoading(webView, "weixin://wap/pay?x=1"))
        // Outside payment mode the weixin link is still taken, but no activity is started for it.
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
