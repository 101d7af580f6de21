/*
 * Hosts the Compose UI, tracks how many instances are alive, routes shortcut and pending push
 * navigation, and manages picture-in-picture. Intents from onCreate and onNewIntent go to
 * ShortcutJumpHandler. A lifecycle-scoped coroutine waits for each payload, polls until
 * NavControllerHolder has a controller, then navigates. Configuration changes and leaving the app
 * defer to PipController, and activity results go to QqConnectManager.
 */
package com.fendetra.view

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope
import app.common.PictureInPicture
import app.drama.PipController
import app.navigation.NavControllerHolder
import app.navigation.ShortcutJumpHandler
import app.payment.alipay.QqConnectManager
import app.view.MainActivitySingletons
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import push.PendingPushNavigation

class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // The count is changed under the shared lock so isAnyActive stays consistent while several
        // instances exist; onDestroy decrements it.
        synchronized(lock) { activeCount += 1 }
        super.onCreate(savedInstanceState)
        // Portrait orientation is forced only when the activity is not already in
        // picture-in-picture mode.
        if (!isInPictureInPictureMode) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        ShortcutJumpHandler.parseIntent(intent)

        val scope: LifecycleCoroutineScope = lifecycleScope
        val context: Context = applicationContext
        PendingPushNavigation.launchConsume(scope, context)

        // Wait for each shortcut payload, then navigate once a NavController is available
        lifecycleScope.launch {
            while (isActive) {
                ShortcutJumpHandler.awaitPayload()
                var nav = NavControllerHolder.get()
                // Polls every 16 ms until a controller is registered or the scope is cancelled
                // along with the activity.
                while (isActive && nav == null) {
                    delay(16L)
                    nav = NavControllerHolder.get()
                }
                // The payload is taken only after a controller exists. Nothing happens if the loop
                // was cancelled or the payload is already gone.
                val pending = ShortcutJumpHandler.takePending()
                if (nav != null && pending != null) {
                    ShortcutJumpHandler.navigateToPayload(nav, pending)
                }
            }
        }

        setTheme(R.style.b)
        enableEdgeToEdge()
        setContent(content = MainActivitySingletons.registeredTheme)
    }

    override fun onDestroy() {
        synchronized(lock) { activeCount -= 1 }
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent makes later getIntent calls return this intent rather than
        // the launch intent.
        setIntent(intent)
        ShortcutJumpHandler.parseIntent(intent)
    }

    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        // On API 31 and above, an activity already in picture-in-picture is not asked to enter it
        // again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && isInPictureInPictureMode) {
            return
        }
        PipController.enterPipIfAllowed(this)
    }

    override fun onPictureInPictureModeChanged(
        isInPictureInPictureMode: Boolean,
        newConfig: Configuration
    ) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        PipController.updateInPipMode(this, isInPictureInPictureMode)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (PipController.isEnabled()) {
            PipController.enterPip(this)
        } else if (isInPictureInPictureMode) {
            PictureInPicture.updateParams(this)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        QqConnectManager.onActivityResult(this, requestCode, resultCode, data)
    }

    companion object {
        private val lock = Any()
        private var activeCount = 0

        fun isAnyActive(): Boolean {
            synchronized(lock) {
                return activeCount > 0
            }
        }
    }
}
