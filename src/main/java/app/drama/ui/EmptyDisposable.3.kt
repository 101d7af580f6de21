package app.drama.ui

import androidx.compose.runtime.DisposableEffectResult

/** 空实现的 [DisposableEffectResult]。 */
internal class EmptyDisposable : DisposableEffectResult {
    override fun dispose() = Unit
}
