/*
 * Maps an index to typeOf(items[index]), and the result may be null.
 */
package app.drama.ui

internal class ListItemTypeMapper<T>(
    private val typeOf: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = typeOf(items[index])
}
