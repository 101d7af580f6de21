package app.drama.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class LifecycleOwnerObserverDisposable(
    private val owner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        // Unregisters from the owner's lifecycle so the observer is not kept afterwards.
        // Removing the observer stops the owner from calling it after disposal.
        owner.lifecycle.removeObserver(observer)
    }
}
