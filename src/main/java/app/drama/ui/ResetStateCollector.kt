/*
 * Resets the shared state to false each time true is emitted; false emissions are ignored, so this
 * collector never sets the state to true.
 */
package app.drama.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

internal class ResetStateCollector(private val state: MutableState<Boolean>) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        clearIfTrue(value)
    }

    private suspend fun clearIfTrue(flag: Boolean) {
        when {
            !flag -> return
            else -> state.value = false
        }
    }
}
