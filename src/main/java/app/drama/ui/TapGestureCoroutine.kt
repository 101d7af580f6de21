/*
 * Classifies one press sequence as a tap, double tap or long press; a press held past
 * timeoutMillis becomes a long press, and a second press must start within doubleTapTimeoutMillis.
 */
package app.drama.ui

import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventTimeoutCancellationException
import androidx.compose.ui.input.pointer.PointerInputChange

internal suspend fun AwaitPointerEventScope.TapGestureCoroutine(
    timeoutMillis: Long,
    onLongPress: State<() -> Unit>,
    onRelease: State<() -> Unit>,
    onDoubleTap: State<(() -> Unit)?>,
    onTap: State<() -> Unit>,
    doubleTapTimeoutMillis: Long
) {
    val downChange = AwaitFirstDownCoroutine()
    // A cancelled press returns null and ends the gesture with no callback.
    val upChange = try {
        withTimeout(timeoutMillis) {
            WaitForUpCancelCoroutine()
        }
    } catch (e: PointerEventTimeoutCancellationException) {
        holdUntilReleased(downChange, onLongPress, onRelease)
        return
    } ?: return
    val doubleTap = onDoubleTap.value
    // Without a double-tap handler the tap fires at once, with no wait.
    if (doubleTap == null) {
        onTap.value()
        return
    }
    val secondDownChange = withTimeoutOrNull(doubleTapTimeoutMillis) {
        AwaitFirstDownCoroutine()
    } ?: run {
        onTap.value()
        return
    }

    val secondUpChange = try {
        withTimeout(timeoutMillis) {
            WaitForUpCoroutine()
        }
    } catch (e: PointerEventTimeoutCancellationException) {
        holdUntilReleased(secondDownChange, onLongPress, onRelease)
        return
    }
    // A second press cancelled before lifting fires nothing.
    if (secondUpChange != null) {
        doubleTap()
    }
}

private suspend fun AwaitPointerEventScope.holdUntilReleased(
    pointer: PointerInputChange,
    onLongPress: State<() -> Unit>,
    onRelease: State<() -> Unit>
) {
    onLongPress.value()
    try {
        while (true) {
            // Only the first pointer is followed; each change is consumed, and the loop stops when
            // that pointer lifts or is absent from an event.
            val change = awaitPointerEvent().changes.firstOrNull { it.id == pointer.id } ?: break
            change.consume()
            if (!change.pressed) break
        }
    } finally {
        // In finally, so release is reported even when the coroutine is cancelled.
        onRelease.value()
    }
}
