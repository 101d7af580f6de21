/*
 * Disposal result that removes the given observer from the back stack entry's lifecycle, so it
 * receives no further events.
 */
package app.drama.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.navigation.NavBackStackEntry

private class LifecycleObserverDisposable(
    private val entry: NavBackStackEntry,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        entry.lifecycle.removeObserver(observer)
    }
}
