/*
 * Decides whether one vertical drag becomes a page swipe. It adds up movement in the Initial pass
 * until the total first passes the threshold. Upward counts as forward and downward as backward,
 * each only if that direction is allowed. After a decision it consumes each change. On lift it
 * calls onSwipe with the starting page and true for forward.
 */
package app.drama.ui

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.pager.PagerState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import kotlin.math.abs

internal suspend fun AwaitPointerEventScope.pagerSwipeAwaiter(
    pagerState: PagerState,
    threshold: Float,
    canScrollForward: Boolean,
    canScrollBackward: Boolean,
    onSwipe: androidx.compose.runtime.State<(Int, Boolean) -> Unit>,
) {
    // The page is captured before waiting for the press, so the callback gets the page the gesture
    // began on.
    val startPage = pagerState.currentPage
    val down = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
    var totalDrag = 0f
    var result: Boolean? = null

    while (true) {
        val event = awaitPointerEvent(pass = PointerEventPass.Initial)
        val change = event.changes.firstOrNull { it.id == down.id } ?: break
        if (!change.pressed) break

        totalDrag += change.position.y - change.previousPosition.y

        // The decision is made only once, so reversing direction after it is fixed changes
        // nothing.
        if (result == null) {
            when {
                totalDrag < -threshold && canScrollForward -> result = true
                totalDrag > threshold && canScrollBackward -> result = false
                // Past the threshold in a direction that is not allowed: give up.
                abs(totalDrag) > threshold -> break
            }
        }

        if (result != null) {
            change.consume()
        }
    }

    result?.let { onSwipe.value(startPage, it) }
}
