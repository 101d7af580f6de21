package app.drama.ui

import app.home.WaterfallFeedItem

/**
 * An index outside items throws before mapper runs.
 */
class IndexedItemMapper(private val mapper: (WaterfallFeedItem) -> Any, private val items: List<WaterfallFeedItem>) : (Int) -> Any { override fun invoke(p1: Int): Any { return mapper(items[p1]) } }
