/*
 * Resolves a square Size whose sides both come from the larger display side in pixels, e.g.
 * 1080x2400 uses 2400 for both; resolvers with equal contexts are equal.
 */
package sizing

import android.content.Context
import kotlin.math.max

class ContextSizeResolver(
    private val context: Context,
) : SizeResolver {

    override suspend fun size(): Size {
        val metrics = context.resources.displayMetrics
        val wrap = pxDimension(max(metrics.widthPixels, metrics.heightPixels))
        return Size(wrap, wrap)
    }

    override fun equals(other: Any?): Boolean {
        return this === other || (other is ContextSizeResolver && context == other.context)
    }

    override fun hashCode(): Int = context.hashCode()
}
