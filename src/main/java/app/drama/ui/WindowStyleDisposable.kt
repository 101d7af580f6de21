/*
 * When disposed, restores window state unless the activity is finishing or destroyed. It shows the
 * system bars, sets the view model visible unless the navigation entry is destroyed, locks the
 * orientation to portrait and re-enables edge-to-edge.
 */
package app.drama.ui

import android.content.pm.ActivityInfo
import android.view.Window
import androidx.activity.ComponentActivity
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.DisposableEffectResult
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.Lifecycle
import androidx.navigation.NavBackStackEntry
import app.ads.PlaybackViewModel

class WindowStyleDisposable(
    private val activity: ComponentActivity,
    private val window: Window,
    private val entry: NavBackStackEntry?,
    private val viewModel: PlaybackViewModel,
) : DisposableEffectResult {
    override fun dispose() {
        if (!activity.isFinishing && !activity.isDestroyed) {
            WindowInsetsControllerCompat(window, window.decorView).show(WindowInsetsCompat.Type.systemBars())
            // A null entry gives a null state, which is not DESTROYED, so visible is still set to
            // true.
            if (entry?.lifecycle?.currentState != Lifecycle.State.DESTROYED) {
                viewModel.visible = true
            }
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            activity.enableEdgeToEdge()
        }
    }
}
