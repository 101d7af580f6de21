/*
 * Maps an index to keyOf(items[index]); an out-of-range index throws.
 */
package app.drama.ui

internal class ListItemKeyMapper<T>(
    private val keyOf: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = keyOf(items[index])
}
