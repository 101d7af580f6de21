/*
 * Models one dimension as either a pixel count that must be positive, checked at construction, or
 * Undefined; Px compares and hashes by its value.
 */
package sizing

sealed class Dimension {

    class Px(val px: Int) : Dimension() {
        init { require(px > 0) { "px must be > 0." } }
        override fun equals(other: Any?) = this === other || (other is Px && px == other.px)
        override fun hashCode() = px.hashCode()
        override fun toString() = px.toString()
    }

    object Undefined : Dimension() {
        override fun toString() = "Dimension.Undefined"
    }
}
