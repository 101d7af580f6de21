package app.drama.ui

import app.welfare.AccountDetailsFlowItem

/**
 * Maps a position to the transform of the item there. An out-of-range position throws from
 * List.get. The result may be null.
 */
internal class ListItemMapper(
    private val transform: Function1<AccountDetailsFlowItem, Any?>,
    private val items: List<AccountDetailsFlowItem>
) : Function1<Int, Any?> {
    override fun invoke(p1: Int): Any? {
        return transform.invoke(items.get(p1))
    }

}
