package app.drama.ui

/**
 * Works like the plain mapper, but transform also receives the position.
 * The index must lie within items, or the lookup throws.
 */
class PositionedItemMapper(private val transform: (Int, Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(p1: Int): Any? = transform(p1, items[p1])
}
