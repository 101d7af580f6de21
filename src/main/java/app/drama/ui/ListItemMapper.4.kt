package app.drama.ui

/**
 * Returns transform of the element at position p1; an out-of-range position throws.
 */
class ListItemMapper(private val transform: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(p1: Int): Any? = transform(items[p1])
}
