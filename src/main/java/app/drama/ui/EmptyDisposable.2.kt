package app.drama.ui

/**
 * Result for effects that register nothing, so disposal has no work.
 */
class EmptyDisposable : androidx.compose.runtime.DisposableEffectResult {
    override fun dispose() = Unit
}
