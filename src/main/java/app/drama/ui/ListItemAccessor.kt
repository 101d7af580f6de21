package app.drama.ui

import model.Category

class ListItemAccessor(private val items: List<Category>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Reads the item only so that an invalid index still fails.
        items[index]
        // Every valid index yields null, so all items return the same value.
        return null
    }
}
