/*
 * Renders one staggered-grid cell by looking up the item at its index and drawing a
 * WaterfallFeedCard. The card's click action is remembered per callback and item, so recomposition
 * reuses it until either changes.
 */
package app.drama.ui

import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import app.home.WaterfallFeedItem

class StaggeredItemContent(private val items: List<WaterfallFeedItem>, private val onItemClick: (Any?) -> Unit) {
    @Composable
    fun renderItem(scope: LazyStaggeredGridItemScope, index: Int) {
        val item = items[index]
        val onClick = remember(onItemClick, item) { FeedItemClickAction(onItemClick, item) }
        WaterfallFeedCard(item, onClick)
    }
}
