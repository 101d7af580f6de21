/*
 * Looks up the index, so out-of-range throws, then returns null.
 */
package app.drama.ui

import app.home.WaterfallFeedItem

class NullItemMapper(private val items: List<WaterfallFeedItem>) : (Int) -> Any? {
    override fun invoke(p1: Int): Any? { items[p1]; return null }
}
