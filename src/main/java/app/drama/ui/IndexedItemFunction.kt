/*
 * Adapts an (index, category) function into an index-only lambda by looking up items[index].
 */
package app.drama.ui

import model.Category

class IndexedItemFunction(
    private val itemFunction: (Int, Category) -> Any,
    private val items: List<Category>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = itemFunction(index, items[index])
}
