/*
 * Cancels the job held in the given state, if there is one, when the Compose effect that returned
 * this result is disposed.
 */
package app.drama.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Job

/**
 * Job 清理器
 */
class JobDisposer(private val state: MutableState<Job?>) : DisposableEffectResult {
    override fun dispose() {
        state.value?.cancel()
    }
}
