/*
 * Handles a press on a horizontal area, mapping the pointer's x position to a value from 0 to 1
 * and reporting when dragging starts and ends. The down sets the value at once; later moves update
 * it until the pointer lifts or disappears. When playback is not running the press counts as a
 * drag from the start; otherwise dragging begins only past the touch slop.
 */
package app.drama.ui

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import kotlin.math.abs

private class TapGestureSuspend(
    private val isPlaying: State<Boolean>,
    private val onDragChange: State<(Boolean) -> Unit>,
    private val touchSlop: Float,
    private val onValueChange: State<(Float) -> Unit>,
) {

    suspend operator fun AwaitPointerEventScope.invoke() {
        // Listening on the Initial pass and consuming the down takes the event before descendants
        // see it; requireUnconsumed = false accepts a down even if it was already consumed.
        val down =
            awaitFirstDown(
                requireUnconsumed = false,
                pass = PointerEventPass.Initial,
            ).also { pointer ->
                pointer.consume()
            }

        val id =
            down.id

        val startX =
            down.position.x

        val wasPlaying =
            isPlaying.value

        var dragging =
            !wasPlaying

        updateValueFromDrag(
            awaitPointerEventScope = this,
            onValueChange = onValueChange,
            x = startX,
        )

        if (dragging) {
            onDragChange.value(true)
        }

        try {
            while (true) {
                val event =
                    awaitPointerEvent(
                        pass = PointerEventPass.Initial,
                    )

                val pointer =
                    event.changes.firstOrNull { it.id == id }

                if (pointer == null) break

                // Dragging starts once the pointer has moved past the touch slop.
                if (!dragging) {
                    val dragged =
                        abs(
                            x = pointer.position.x - startX,
                        )

                    // Example: with touchSlop 8, a move from x 100 to x 110 is 10 apart and starts
                    // dragging.
                    if (dragged > touchSlop) {
                        dragging = true

                        onDragChange.value(true)
                    }
                }

                updateValueFromDrag(
                    awaitPointerEventScope = this,
                    onValueChange = onValueChange,
                    x = pointer.position.x,
                )

                pointer.consume()

                if (!pointer.pressed) break
            }
        } finally {
            // Runs on lift, loss of the pointer or cancellation, so a started drag is always
            // reported as ended.
            if (dragging) {
                onDragChange.value(false)
            }
        }
    }

    companion object {
        private fun updateValueFromDrag(
            awaitPointerEventScope: AwaitPointerEventScope,
            onValueChange: State<(Float) -> Unit>,
            x: Float,
        ) {
            val width =
                awaitPointerEventScope.size.width

            // A width of 0 becomes 1 so the division cannot give infinity or NaN; on a 400 px
            // width, x 100 gives 0.25 and x -20 clamps to 0.
            val check =
                width.toFloat().coerceAtLeast(
                    minimumValue = 1f,
                )

            val fraction =
                x / check

            val coerceIn =
                fraction.coerceIn(
                    minimumValue = 0f,
                    maximumValue = 1f,
                )

            onValueChange.value(coerceIn)
        }
    }
}
