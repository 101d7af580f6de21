package com.fendetra.view

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import api.ApiCalls
import api.ServiceLocator
import app.network.RetrofitHolder
import app.store.PrefsStore
import com.velrilio.sdk.WindMillAd
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /** S1: App.onCreate points the app's client at the configured server, and calls go through it. */
    @Test
    fun startPointsTheAppAtTheConfiguredServer() {
        val app = ApplicationProvider.getApplicationContext<App>()
        AppHost.launch()
        assertEquals(System.getProperty("app.api.baseUrl"), RetrofitHolder.retrofit.baseUrl().toString())
        val channels = runBlocking { ApiCalls.callForData { ServiceLocator.sessionService.fetchChannels() } }
        assertNotNull(channels)
        assertNotNull(app.newImageLoader())
    }

    /** S2: a first launch asks for consent; only after "同意" do the SDKs start and main open. */
    @Test
    fun coldLaunchAsksForConsentThenStartsSdksAndOpensMain() {
        val prefs = PrefsStore.getInstance(ApplicationProvider.getApplicationContext())
        AppHost.launch()
        compose.onNodeWithText("用户隐私保护提示").assertExists()
        assertFalse(WindMillAd.sharedAds().isStarted)

        compose.onNodeWithText("同意").performClick()
        AppHost.waitForMain(compose)
        assertTrue(prefs.isPrivacyAgreed())
        assertTrue(WindMillAd.sharedAds().isStarted)
        compose.onNodeWithText("福利").assertExists()
        // Umeng common finds its device-id part (asms) and does not toast its set-up failure.
        assertFalse(ShadowToast.showedToast("SDK 初始化失败，请检查是否集成umeng-asms-1.2.X.aar库。"))
        // It finds the push stand-in's isZyb field and does not toast that the push SDK is too old.
        assertFalse(ShadowToast.showedToast("基础组件库9.3.x版本仅支持6.2.0及更高版本推送SDK、7.1.0及更高版本分享SDK。"))
    }
}
