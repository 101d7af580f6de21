/*
 * Supplies horizontal slide transitions. Forward moves bring the new screen in from one full width
 * to the right while the old one leaves to the left. Backward moves mirror this. All four share
 * one 280 ms FastOutSlowIn tween, so a paired enter and exit move in step.
 */
package app.navigation

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.ui.unit.IntOffset

object SlideTransitions {
    /**
     * Typed for IntOffset because horizontal slides animate a pixel offset.
     */
    private val slideSpec = tween<IntOffset>(durationMillis = 280, easing = FastOutSlowInEasing)

    /**
     * Stored as lambdas with a scope receiver so they can be passed directly where transition
     * functions are expected.
     */
    val enterForward: AnimatedContentTransitionScope<*>.() -> EnterTransition = { slideInForward() }
    val exitForward: AnimatedContentTransitionScope<*>.() -> ExitTransition = { slideOutForward() }
    val enterBackward: AnimatedContentTransitionScope<*>.() -> EnterTransition = { slideInBackward() }
    val exitBackward: AnimatedContentTransitionScope<*>.() -> ExitTransition = { slideOutBackward() }

    private fun AnimatedContentTransitionScope<*>.slideInForward() =
        slideInHorizontally(
            animationSpec = slideSpec,
            initialOffsetX = { fullWidth -> fullWidth },
        )

    private fun AnimatedContentTransitionScope<*>.slideOutForward() =
        slideOutHorizontally(
            animationSpec = slideSpec,
            targetOffsetX = { fullWidth -> -fullWidth },
        )

    private fun AnimatedContentTransitionScope<*>.slideInBackward() =
        slideInHorizontally(
            animationSpec = slideSpec,
            initialOffsetX = { fullWidth -> -fullWidth },
        )

    private fun AnimatedContentTransitionScope<*>.slideOutBackward() =
        slideOutHorizontally(
            animationSpec = slideSpec,
            targetOffsetX = { fullWidth -> fullWidth },
        )
}
