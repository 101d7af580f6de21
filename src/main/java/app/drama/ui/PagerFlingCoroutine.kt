/*
 * Claims the pager's scroll scope and flings it through flingCoroutine, which flips the velocity's
 * sign.
 */
package app.drama.ui

import androidx.compose.foundation.gestures.TargetedFlingBehavior

internal suspend fun androidx.compose.foundation.pager.PagerState.pagerFlingCoroutine(
    behavior: TargetedFlingBehavior,
    velocity: Float,
) {
    scroll {
        flingCoroutine(behavior, velocity)
    }
}
