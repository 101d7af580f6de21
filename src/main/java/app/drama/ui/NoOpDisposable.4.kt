package app.drama.ui

import androidx.compose.runtime.DisposableEffectResult

/**
 * Returned from effects that have nothing to undo.
 */
class NoOpDisposable : DisposableEffectResult {
    override fun dispose() {}
}
