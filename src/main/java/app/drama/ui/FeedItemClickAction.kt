package app.drama.ui

import app.home.WaterfallFeedItem

/**
 * The handler receives the item's target, not the item.
 */
class FeedItemClickAction(private val onClick: (Any?) -> Unit, private val item: WaterfallFeedItem) : () -> Unit { override fun invoke() { onClick(item.work) } }
