/*
 * Returns spanKeyOf(items[index]), which may be null, for a list index.
 */
package app.drama.ui

internal class ListSpanKeyMapper<T>(
    private val spanKeyOf: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = spanKeyOf(items[index])
}
