package app.drama.ui

import androidx.compose.runtime.DisposableEffectResult

/**
 * 上下文不是 [androidx.activity.ComponentActivity] 时使用的空实现。
 * 空实现的 [DisposableEffectResult]。
 * Result for effects that register nothing, so disposal has no work.
 */
class EmptyDisposable : DisposableEffectResult {
    /**
     * Nothing was registered, so there is nothing to undo.
     */
    override fun dispose() {}
}
