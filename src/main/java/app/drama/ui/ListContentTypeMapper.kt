/*
 * Turns a per-item content-type lambda into one keyed by list index.
 */
package app.drama.ui

internal class ListContentTypeMapper<T>(
    private val contentTypeOf: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentTypeOf(items[index])
}
