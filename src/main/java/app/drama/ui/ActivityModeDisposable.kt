/*
 * On disposal, turns PipController off for the held activity; when the activity is null, disposal
 * does nothing.
 */
package app.drama.ui

import android.app.Activity
import androidx.compose.runtime.DisposableEffectResult
import app.drama.PipController

/** 释放时对 [activity] 关闭 [PipController] 的设置。 */
internal class ActivityModeDisposable(private val activity: Activity?) : DisposableEffectResult {
    override fun dispose() {
        if (activity != null) PipController.setEnabled(activity, false)
    }
}
