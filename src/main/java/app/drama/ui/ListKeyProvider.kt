/*
 * Returns keyOf(items[index]) for an index; an out-of-range index throws.
 */
package app.drama.ui

private class ListKeyProvider<T>(
    private val keyOf: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = keyOf(items[index])
}
