/*
 * Maps an index to keyOf applied to that index and its item.
 */
package app.drama.ui

internal class ItemKeyAdapter(
    private val keyOf: (Int, Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = keyOf(index, items[index])
}
