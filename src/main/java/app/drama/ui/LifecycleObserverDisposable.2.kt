package app.drama.ui

import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class LifecycleObserverDisposable(
    private val owner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : androidx.compose.runtime.DisposableEffectResult {
    override fun dispose() {
        // Unregisters from the owner's lifecycle so the observer is not kept afterwards.
        owner.lifecycle.removeObserver(observer)
    }
}
