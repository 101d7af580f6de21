/*
 * Watches one pointer in the Initial pass, before child composables see it, and adds up its
 * vertical movement. Once the absolute total passes the threshold, it consumes each later change,
 * starting with the crossing event. When the pointer lifts or disappears, it reports the direction
 * only if a drag began.
 */
package app.drama.ui

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import kotlin.math.abs

internal suspend fun AwaitPointerEventScope.dragThresholdAwaiter(
    threshold: Float,
    onDragStopped: androidx.compose.runtime.State<(Boolean) -> Unit>,
) {
    val down = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
    var totalDrag = 0f
    var dragStarted = false

    while (true) {
        val event = awaitPointerEvent(pass = PointerEventPass.Initial)
        val change = event.changes.firstOrNull { it.id == down.id }
        if (change == null || !change.pressed) {
            // Compose y grows downward, so true means the net drag was upward. For example, with
            // threshold 10, moves of -4 and -8 give -12, which starts the drag, and release
            // reports true.
            if (dragStarted) onDragStopped.value(totalDrag < 0f)
            break
        }
        val delta = change.position.y - change.previousPosition.y
        totalDrag += delta
        if (!dragStarted && abs(totalDrag) > threshold) {
            dragStarted = true
        }
        if (dragStarted) {
            change.consume()
        }
    }
}
