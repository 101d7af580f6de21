/*
 * A disposal result that does nothing, for effects without cleanup.
 */
package app.drama.ui

import androidx.compose.runtime.DisposableEffectResult

/** [DisposableEffectResult] 空实现。 */
internal class NoOpDisposable2 : DisposableEffectResult {
    override fun dispose() = Unit
}
