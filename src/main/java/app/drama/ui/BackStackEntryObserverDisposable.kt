/*
 * A DisposableEffect returns this, so leaving composition detaches the observer from the back
 * stack entry's lifecycle.
 */
package app.drama.ui

import androidx.lifecycle.LifecycleEventObserver
import androidx.navigation.NavBackStackEntry

class BackStackEntryObserverDisposable(
    private val entry: NavBackStackEntry,
    private val observer: LifecycleEventObserver,
) : androidx.compose.runtime.DisposableEffectResult {
    override fun dispose() {
        entry.lifecycle.removeObserver(observer)
    }
}
