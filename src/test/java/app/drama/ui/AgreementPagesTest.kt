/*
 * Opens agreement pages from a settings row, from the licences page and from a direct route, then
 * finds the WebView the page renders into and checks the HTML it was given through
 * loadDataWithBaseURL. One test follows the customer-service row and checks both the route's
 * agreementCode argument and the shown text. The other follows the ICP row, then opens an unknown
 * code, which must show an error with a retry button.
 */
package app.drama.ui

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import app.common.ActivityTracker
import com.fendetra.view.AppHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import androidx.test.core.app.ActivityScenario
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** P5: agreements, about, help, customer service and licences open the agreement page with the server's text. */
@RunWith(RobolectricTestRunner::class)
class AgreementPagesTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private var scenario: ActivityScenario<*>? = null

    @After
    fun closeApp() {
        scenario?.close()
    }

    /**
     * Searches the current activity's view tree depth-first, starting at its decor view, and
     * returns the first WebView found; it returns null when there is no current activity or no
     * WebView.
     */
    private fun webView(view: View? = ActivityTracker.getCurrentActivity()?.window?.decorView): WebView? {
        if (view is WebView) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) webView(view.getChildAt(i))?.let { return it }
        return null
    }

    private fun shownAgreement(): String {
        // The page loads its text asynchronously, so this polls for up to 5 seconds until the
        // shadow has recorded a loadDataWithBaseURL call; a timeout fails the test.
        compose.waitUntil(5_000) { webView()?.let { shadowOf(it).lastLoadDataWithBaseURL } != null }
        val load = shadowOf(webView()).lastLoadDataWithBaseURL
        // Every agreement is expected to load against this base URL, so relative links in the HTML
        // resolve under it.
        assertEquals("https://static.app.example/", load.baseUrl)
        return load.data
    }

    @Test
    fun settingsRowOpensTheAgreementWithTheServerText() {
        scenario = AppHost.launchToMain(compose)
        AppHost.open(compose, "settings")
        compose.onNodeWithText("联系客服").performScrollTo().performClick()
        compose.waitForIdle()
        assertEquals("app_cs", AppHost.nav().currentBackStackEntry?.arguments?.getString("agreementCode"))
        assertTrue(shownAgreement().contains("工作日 9:00-18:00 在线。"))
        compose.onNodeWithText("联系客服").assertExists()
    }

    @Test
    fun licencesPageOpensTheIcpRecordAndAnUnknownCodeOffersARetry() {
        scenario = AppHost.launchToMain(compose)
        AppHost.open(compose, "related_licenses")
        compose.onNodeWithText("闽ICP备0000000000号").performClick()
        compose.waitForIdle()
        assertTrue(shownAgreement().contains("ICP 备案信息"))
        compose.onNodeWithText("ICP 备案信息").assertExists()

        AppHost.open(compose, "agreement_detail/no_such_code")
        // Waits for the error text, matched by regex over the unmerged tree, before the retry
        // button is checked.
        compose.waitUntil(5_000) { compose.onAllNodesWithTextCount(Regex("协议不存在")) > 0 }
        compose.onNodeWithText("重试").assertExists()
    }
}
