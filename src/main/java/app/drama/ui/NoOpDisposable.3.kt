package app.drama.ui

/**
 * Behaves the same as EmptyDisposable: disposal releases nothing at all.
 */
class NoOpDisposable : androidx.compose.runtime.DisposableEffectResult {
    override fun dispose() = Unit
}
