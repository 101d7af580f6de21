package app.drama.ui

import androidx.compose.runtime.DisposableEffectResult

class LifecycleObserverDisposable(
    private val owner: androidx.lifecycle.LifecycleOwner,
    private val observer: androidx.lifecycle.LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        // Removing the observer stops the owner from calling it after disposal.
        owner.lifecycle.removeObserver(observer)
    }
}
