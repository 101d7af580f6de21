/*
 * Copies each emitted progress value into the float state as is, with no clamping or skipping of
 * repeats.
 */
package app.drama.ui

import androidx.compose.runtime.MutableFloatState
import kotlinx.coroutines.flow.FlowCollector

internal class PlaybackProgressCollector(private val progressState: MutableFloatState) : FlowCollector<Float> {
    override suspend fun emit(value: Float) {
        progressState.floatValue = value
    }
}
