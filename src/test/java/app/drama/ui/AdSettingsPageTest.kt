package app.drama.ui

import android.app.Application
import android.content.ComponentName
import android.content.pm.ActivityInfo
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.store.PrefsStore
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** J-SET-8: the personalised-ads switch is stored where the ad SDK set-up reads it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AdSettingsPageTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context: Application = ApplicationProvider.getApplicationContext()

    @Before
    fun registerHostActivity() {
        shadowOf(context.packageManager).addOrUpdateActivity(ActivityInfo().apply {
            name = ComponentActivity::class.java.name
            packageName = context.packageName
        })
    }

    @Test
    fun switchStartsOnAndTogglesTheStoredChoice() {
        ActivityScenario.launch(ComponentActivity::class.java).onActivity {
            it.showPage { AdSettingsPage(rememberNavController()) }
        }
        val prefs = PrefsStore.getInstance(context)
        compose.onNodeWithContentDescription("已开启个性化广告").assertExists()

        compose.onNodeWithText("个性化广告设置").performClick()
        compose.onNodeWithContentDescription("已关闭个性化广告").assertExists()
        assertFalse(prefs.getBoolean("personalized_ads_enabled", true))

        compose.onNodeWithText("个性化广告设置").performClick()
        assertTrue(prefs.getBoolean("personalized_ads_enabled", false))
    }
}
