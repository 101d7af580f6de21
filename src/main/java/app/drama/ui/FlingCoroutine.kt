/*
 * Runs the given fling behavior in the caller's scroll scope with the velocity's sign flipped.
 */
package app.drama.ui

import androidx.compose.foundation.gestures.ScrollScope
import androidx.compose.foundation.gestures.TargetedFlingBehavior

internal suspend fun ScrollScope.flingCoroutine(behavior: TargetedFlingBehavior, velocity: Float) {
    with(behavior) {
        performFling(-velocity)
    }
}
