/*
 * Drives Coil's crossfade between the drawable the target currently shows and the newly loaded
 * image. The factory decides per result: failures and memory-cache hits get Coil's NONE
 * transition. Only successful loads from other sources get a CrossfadeTransition. That transition
 * wraps both drawables in a CrossfadeDrawable and hands it to the target. The factory and the
 * transition both reject non-positive durations at construction.
 */
package app.image2

import coil.decode.DataSource
import coil.request.ErrorResult
import coil.request.ImageResult
import coil.request.SuccessResult
import coil.drawable.CrossfadeDrawable
import coil.transition.Transition
import coil.transition.TransitionTarget

/**
 * [Transition] implementation that crossfades between the start drawable and end drawable.
 */
class CrossfadeTransition(
    private val target: TransitionTarget,
    private val result: ImageResult,
    val durationMillis: Int,
    val crossfadeEnabled: Boolean,
) : Transition {

    init {
        // Checked again here because a transition can be built directly, not only through the
        // factory.
        require(durationMillis > 0) { "durationMillis must be > 0." }
    }

    override fun transition() {
        // The start drawable fades out only when the result is not a success or its placeholder
        // was not cached; crossfadeEnabled is passed on as the exact intrinsic size preference.
        val drawable = CrossfadeDrawable(
            start = target.drawable,
            end = result.drawable,
            scale = result.request.scale,
            durationMillis = durationMillis,
            fadeStart = result !is SuccessResult || !result.isPlaceholderCached,
            preferExactIntrinsicSize = crossfadeEnabled,
        )
        // Only success and error results reach the target; any other ImageResult subtype is
        // ignored.
        when (result) {
            is SuccessResult -> target.onSuccess(drawable)
            is ErrorResult -> target.onError(drawable)
        }
    }

    /** A factory that creates [CrossfadeTransition] instances. */
    class CrossfadeTransitionFactory(
        private val durationMillis: Int = 100,
        private val crossfadeEnabled: Boolean = false,
    ) : Transition.Factory {

        init {
            require(durationMillis > 0) { "durationMillis must be > 0." }
        }

        override fun create(target: TransitionTarget, result: ImageResult): Transition {
            // Skip the transition if this is not a successful network/disk request or if the result
            // came from the memory cache.
            if (result !is SuccessResult ||
                result.dataSource == DataSource.MEMORY_CACHE
            ) {
                // Hands the result to Coil's NONE factory, which applies it without a crossfade.
                return Transition.Factory.NONE.create(target, result)
            }

            return CrossfadeTransition(target, result, durationMillis, crossfadeEnabled)
        }

        /**
         * Equality covers both settings, so factories with equal configurations compare equal;
         * hashCode below combines the same two fields.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            return other is CrossfadeTransitionFactory &&
                durationMillis == other.durationMillis &&
                crossfadeEnabled == other.crossfadeEnabled
        }

        override fun hashCode(): Int = durationMillis * 31 + crossfadeEnabled.hashCode()
    }
}
