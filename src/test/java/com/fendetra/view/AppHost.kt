package com.fendetra.view

import android.os.Looper
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.navigation.NavHostController
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.navigation.NavControllerHolder
import app.store.PrefsStore
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import stubserver.TestApi

/**
 * The app as the launcher starts it: Robolectric creates App from the manifest (its onCreate points
 * Retrofit at the base URL that pom.xml hands the tests, where [TestApi] serves), then MainActivity
 * composes the nav host, whose first route is the splash.
 */
object AppHost {
    fun launch(): ActivityScenario<MainActivity> {
        TestApi.server
        return ActivityScenario.launch(MainActivity::class.java)
    }

    /** The composed nav host's controller. */
    fun nav(): NavHostController {
        shadowOf(Looper.getMainLooper()).idle()
        return NavControllerHolder.get() ?: error("no nav host composed")
    }

    /** A launch with privacy consent already given, once the splash has handed over to `main`. */
    fun launchToMain(compose: ComposeTestRule): ActivityScenario<MainActivity> {
        PrefsStore.getInstance(ApplicationProvider.getApplicationContext()).setPrivacyAgreed(true)
        val scenario = launch()
        waitForMain(compose)
        return scenario
    }

    /**
     * Waits until the splash has handed over to `main`. The main looper's clock is Robolectric's,
     * so each poll moves it on a little: the splash ad (stand-in) closes after its showing time.
     */
    fun waitForMain(compose: ComposeTestRule) = waitForRoute(compose, "main")

    fun waitForRoute(compose: ComposeTestRule, route: String) {
        compose.waitUntil(20_000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            NavControllerHolder.get()?.currentDestination?.route == route
        }
    }

    /** Navigates inside the running app and lets the page compose. */
    fun open(compose: ComposeTestRule, route: String) {
        compose.runOnIdle { nav().navigate(route) }
        compose.waitForIdle()
    }
}
