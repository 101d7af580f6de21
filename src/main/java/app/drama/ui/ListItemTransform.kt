/*
 * Turns an item-based function into an index-based one: it looks up the item at the given position
 * and applies the transform to it.
 */
package app.drama.ui

import app.welfare.AccountDetailsFlowItem

internal class ListItemTransform(
    private val transform: Function1<AccountDetailsFlowItem, Any>,
    private val items: List<AccountDetailsFlowItem>
) : Function1<Int, Any> {
    override fun invoke(p1: Int): Any {
        // p1 must lie within items.
        return transform.invoke(items.get(p1))
    }

}
