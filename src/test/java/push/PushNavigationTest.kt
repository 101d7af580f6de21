/*
 * Drives push clicks through MfrMessageActivity under Robolectric and checks which Compose route
 * ends up shown. Each test first starts the app host, then calls clickPush, which hands the
 * activity a JSON body whose extra.url carries the jump link. The assertions read the navigator's
 * shown route and AppTracker's pending key.
 */
package push

import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.navigation.shownRoute
import app.store.PrefsStore
import com.fendetra.view.AppHost
import com.fendetra.view.MfrMessageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** S4: a push click (vendor channel → MfrMessageActivity → UmengPushDispatcher) opens its jump. */
@RunWith(RobolectricTestRunner::class)
class PushNavigationTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private fun clickPush(url: String) {
        // The url is placed into the JSON without escaping, so it must not contain a quote or a
        // backslash.
        val body = """{"extra":{"url":"$url","log_key":"k1"}}"""
        val intent = Intent(ApplicationProvider.getApplicationContext(), MfrMessageActivity::class.java)
            .putExtra("body", body)
        ActivityScenario.launch<MfrMessageActivity>(intent)
        compose.waitForIdle()
    }

    @Test
    fun clickWhileTheAppRunsOpensTheJump() {
        AppHost.launchToMain(compose)
        clickPush("duke://jump?jumpType=4&jumpTarget=notice")
        assertEquals("system_messages", AppHost.nav().shownRoute())
    }

    @Test
    fun clickDuringTheSplashWaitsForMainAndUnroutableOnesStay() {
        // This is set before launch because the test then expects the splash to hand over to main
        // and to the queued jump by itself.
        PrefsStore.getInstance(ApplicationProvider.getApplicationContext()).setPrivacyAgreed(true)
        AppHost.launch()
        clickPush("duke://jump?jumpType=4&jumpTarget=notice")
        assertEquals("splash", AppHost.nav().shownRoute())
        AppHost.waitForRoute(compose, "system_messages")
        // Once the jump has opened, no key is left pending.
        assertNull(AppTracker.pendingKey())

        clickPush("unknown://nowhere")
        assertEquals("system_messages", AppHost.nav().shownRoute())
        // A link that matches no route leaves the shown screen as it was and is kept as the
        // pending key instead.
        assertEquals("unknown://nowhere", AppTracker.pendingKey())
    }
}
