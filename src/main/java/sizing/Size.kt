/*
 * Pairs a width and height Dimension; UNDEFINED marks both sides as unknown.
 */
package sizing

data class Size(
    val width: Dimension,
    val height: Dimension,
) {

    companion object {
        @JvmField val UNDEFINED = Size(Dimension.Undefined, Dimension.Undefined)
    }
}
