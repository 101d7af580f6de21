/*
 * On disposal, calls the callback currently held in the State with true, but only when the effect
 * was created with enabled false.
 */
package app.drama.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.State

/** 释放时若未启用，则以 true 调用当前回调。 */
internal class CallbackDisposable(
    private val enabled: Boolean,
    private val callbackState: State<(Boolean) -> Unit>,
) : DisposableEffectResult {
    override fun dispose() {
        if (!enabled) callbackState.value.invoke(true)
    }
}
