/*
 * Cleanup for an effect that registered a picture-in-picture mode listener and an AppOps mode
 * watcher. Disposal first removes the consumer from the activity and then stops the watcher.
 */
package app.drama.ui

import android.app.AppOpsManager
import androidx.activity.ComponentActivity
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.core.app.PictureInPictureModeChangedInfo
import androidx.core.util.Consumer

/** 移除 PiP 模式变化监听与 AppOps Mode 监听。 */
internal class PipAndOpsListenerDisposable(
    private val activity: ComponentActivity,
    private val consumer: Consumer<PictureInPictureModeChangedInfo>,
    private val scope: DisposableEffectScope,
    private val manager: AppOpsManager?,
    private val listener: AppOpsManager.OnOpChangedListener,
) : DisposableEffectResult {
    override fun dispose() {
        activity.removeOnPictureInPictureModeChangedListener(consumer)
        // runCatching swallows any exception from stopWatchingMode so disposal still finishes; a
        // null manager skips the call.
        runCatching { manager?.stopWatchingMode(listener) }
    }
}
