package app.drama.ui

import androidx.compose.runtime.DisposableEffectResult

/**
 * Nothing to release. Serves effects that register nothing needing cleanup.
 * Returned from effects that have nothing to undo.
 * Behaves the same as EmptyDisposable: disposal releases nothing at all.
 */
private class NoOpDisposable : DisposableEffectResult {
    override fun dispose() {}
}
