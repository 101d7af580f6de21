package app.home

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ApplicationProvider
import app.store.NotificationStatus
import com.fendetra.view.App
import com.fendetra.view.AppHost
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class YouthHomeTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /** M8: with minor mode on, home is the youth feed (youth works only) and no notification prompt shows. */
    @Test
    fun minorModeReplacesHomeWithTheYouthFeed() {
        val context = ApplicationProvider.getApplicationContext<App>()
        NotificationStatus.setEnabled(context, true)
        try {
            val scenario = AppHost.launchToMain(compose)
            compose.awaitText("星河彼岸的约定")
            assertFalse(compose.shows("剑破苍穹录"))
            assertFalse(compose.shows("搜索作品"))
            scenario.onActivity { assertNull(shadowOf(it).lastRequestedPermission) }
        } finally {
            NotificationStatus.setEnabled(context, false)
        }
    }
}
