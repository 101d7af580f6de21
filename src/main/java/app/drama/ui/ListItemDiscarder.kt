/*
 * A function object that reads `items[p1]` and always returns null.
 */
package app.drama.ui

class ListItemDiscarder(private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(p1: Int): Any? { items[p1]; return null }
}
