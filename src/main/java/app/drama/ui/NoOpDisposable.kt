package app.drama.ui

import androidx.compose.runtime.DisposableEffectResult

/**
 * Nothing to release. Serves effects that register nothing needing cleanup.
 */
private class NoOpDisposable : DisposableEffectResult {
    override fun dispose() {}
}
