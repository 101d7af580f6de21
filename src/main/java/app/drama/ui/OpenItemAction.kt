/*
 * Binds one search item to a click callback, so calling the action with no arguments opens that
 * item.
 */
package app.drama.ui

import app.search2.SearchComicItem

class OpenItemAction(
    private val onItemClick: (SearchComicItem) -> Unit,
    private val item: SearchComicItem,
) : () -> Unit {
    override fun invoke() {
                                            onItemClick(item)
                                        }
}
