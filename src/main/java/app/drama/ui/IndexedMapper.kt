package app.drama.ui

/**
 * Maps a list position to a transformed item; an index outside items throws
 * IndexOutOfBoundsException.
 * Returns transform of the element at position p1; an out-of-range position throws.
 */
class IndexedMapper(
    private val transform: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = transform(items[index])
}
