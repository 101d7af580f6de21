package app.drama.ui

/**
 * Turns a per-item value lambda into an index-based one; index must be in range.
 * An index outside items throws before mapper runs.
 */
internal class ListIndexMapper<T>(
    private val indexOf: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = indexOf(items[index])
}
