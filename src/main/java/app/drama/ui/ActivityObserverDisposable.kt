/*
 * Removes a lifecycle observer from the activity when a Compose DisposableEffect leaves
 * composition or its key changes.
 */
package app.drama.ui

import androidx.activity.ComponentActivity
import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver

/** 移除 [LifecycleEventObserver]。 */
class ActivityObserverDisposable(
    val activity: ComponentActivity,
    val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        activity.lifecycle.removeObserver(observer)
    }
}
