/*
 * Works like the directional awaiter but reports no direction. It adds up the tracked pointer's
 * vertical movement in the Initial pass and consumes changes once the absolute total passes the
 * threshold. It calls onDragEnd on lift or pointer loss only if that threshold was crossed.
 */
package app.drama.ui

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import kotlin.math.abs

internal suspend fun AwaitPointerEventScope.dragUntilEndAwaiter(
    threshold: Float,
    onDragEnd: androidx.compose.runtime.State<() -> Unit>,
) {
    val down = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
    var totalDrag = 0f
    var dragStarted = false

    while (true) {
        val event = awaitPointerEvent(pass = PointerEventPass.Initial)
        val change = event.changes.firstOrNull { it.id == down.id }
        // A missing change means the tracked pointer is gone, and this is treated the same as a
        // lift.
        if (change == null || !change.pressed) {
            if (dragStarted) onDragEnd.value()
            break
        }
        totalDrag += change.position.y - change.previousPosition.y
        if (!dragStarted && abs(totalDrag) > threshold) {
            dragStarted = true
        }
        if (dragStarted) change.consume()
    }
}
