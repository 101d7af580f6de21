/*
 * Passes each emitted string, as the key argument, to storeSavedValue together with the
 * saved-state handle and Compose state bound at construction. It keeps no state of its own.
 */
package app.drama.ui

import androidx.compose.runtime.MutableState
import androidx.lifecycle.SavedStateHandle
import kotlinx.coroutines.flow.FlowCollector

class SavedValueCollector(
    private val savedState: SavedStateHandle,
    private val valueState: MutableState<String?>
) : FlowCollector<String> {
    /** 将收到的值连同 SavedState 与状态交给 storeSavedValue 处理。 */
    override suspend fun emit(value: String) {
        app.drama.ui.storeSavedValue(
            savedState = savedState,
            valueState = valueState,
            key = value
        )
    }
}
