/*
 * Renders one cell of a lazy grid from a list of ContentItem values, picking the layout by the
 * item's subtype. A KingKong item draws a full-width row of cards built from recommendState, and a
 * Comic item draws a ComicGridItemCard. Clicks reach the supplied callbacks through RowClickAction
 * and ItemClickAction objects.
 */
package app.drama.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.home.DiscoveryKingKongEntry
import app.reader.ComicGridItem
import ui.comic.ComicGridItemCard

class GridItemContent(
    private val items: List<ContentItem>,
    private val onComicClick: (ComicGridItem) -> Unit,
    private val recommendState: MutableState<List<DiscoveryKingKongEntry>>,
    private val onRowClick: (DiscoveryKingKongEntry) -> Unit,
) {
    @Composable
    fun renderItem(scope: LazyGridItemScope, index: Int) {
        when (val item = items[index]) {
            is ContentItem.KingKong -> {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 0.dp, vertical = 8.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(5.dp), verticalAlignment = Alignment.Top) {
                        // The row reads recommendState.value during composition, so a new list
                        // recomposes this cell, and an empty list leaves an empty Row.
                        for (entry in recommendState.value) {
                            // Each card has weight 1f, so the entries share the width left after
                            // the 5.dp gaps equally: 4 entries leave 3 gaps, 15.dp, and each card
                            // gets a quarter of the rest. The click object stays the same until
                            // entry or onRowClick changes.
                            DiscoveryKingKongCard(entry, modifier = Modifier.weight(1f), onClick = remember(entry, onRowClick) { RowClickAction(entry, onRowClick) })
                        }
                    }
                }
            }
            is ContentItem.Comic -> {
                val comic = item.data
                // The ItemClickAction is remembered on onComicClick and item, and it unwraps
                // item.data again when clicked.
                ComicGridItemCard(item = comic, modifier = Modifier.clickable(onClick = remember(onComicClick, item) { ItemClickAction(onComicClick, item) }), enableCrossfade = false, showPlaceholderForDramaOnly = false, showSubtypeBadgeForDrama = true)
            }
        }
    }
}
