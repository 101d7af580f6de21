package app.account

import android.os.Looper
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import api.LoginPromptStore
import api.UserLoginRequest
import app.store.NotificationStatus
import app.store.PasswordLock
import com.fendetra.view.App
import com.fendetra.view.AppHost
import com.fendetra.view.MainActivity
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import stubserver.TestApi
import java.time.Duration

/** What the account tests share: the app, the stand-in's state, a login through the app's own stores. */
object AccountKit {
    /** QQ present on the phone, so the QQ stand-in can sign in. */
    fun installQq() {
        shadowOf(app.packageManager).installPackage(android.content.pm.PackageInfo().apply {
            packageName = "com.tencent.mobileqq"
            applicationInfo = android.content.pm.ApplicationInfo().apply { packageName = "com.tencent.mobileqq" }
        })
    }

    val app: App get() = ApplicationProvider.getApplicationContext()
    val state get() = TestApi.server.state

    /**
     * Robolectric gives each test a new App, but the app's singletons (PrefsStore, TokenCache,
     * LoginPromptStore) outlive it: each test starts signed out, with no prompt, lock or minor mode.
     */
    fun signedOut() {
        TestApi.server
        UserSession.clearSession(app)
        LoginPromptStore.clearPrompt()
        PasswordLock.reset(app)
        NotificationStatus.setEnabled(app, false)
    }

    private var scenario: ActivityScenario<MainActivity>? = null

    /** Launches the app to main; [closeApp] ends it, so no page of an earlier test keeps running. */
    fun launch(compose: ComposeTestRule) = AppHost.launchToMain(compose).also { scenario = it }

    fun closeApp() {
        scenario?.close()
        scenario = null
    }

    /** Waits for work on IO threads while moving the paused main looper on. */
    fun until(compose: ComposeTestRule, ms: Long = 10_000, condition: () -> Boolean) =
        compose.waitUntil(ms) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            condition()
        }

    /** Lets the app work for a while (server calls, main looper) where there is nothing to wait for. */
    fun settle(compose: ComposeTestRule, ms: Long = 1_500) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
        compose.waitForIdle()
    }

    /** Logs [phone] in by SMS code, as the login page does (RecordStore → ProfileUpdater). */
    fun login(phone: String) = runBlocking {
        RecordStore.insertRecord(phone, 1)
        ProfileUpdater.applyUpdate(app, UserLoginRequest.ofMobileSms(phone, state.lastSmsCode(phone)!!, agreementAccepted = true))
    }

    /** The stand-in's record of the logged-in user. */
    fun user() = state.userByToken(UserSession.getAccessToken(app))

    fun route() = AppHost.nav().currentDestination?.route
}
