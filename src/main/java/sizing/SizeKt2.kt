/*
 * Builds a Size from pixel ints and tests whether both sides are undefined.
 */
package sizing

fun Size(
    width: Int,
    height: Int,
): Size = Size(
    width = pxDimension(width),
    height = pxDimension(height),
)

fun Size.isUndefined(): Boolean = this == Size.UNDEFINED
