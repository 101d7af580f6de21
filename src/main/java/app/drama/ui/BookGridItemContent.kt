/*
 * Renders the lazy-grid cell for the history item at index i as a HistoryGridCell. A click calls
 * DramaNavigator.openComicOrDrama with the item's comicId and productType, passing a lambda that
 * navigates through ComicNavigation.navigateToItem.
 */
package app.drama.ui

import android.content.Context
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import app.navigation.ComicNavigation
import app.navigation.DramaNavigator
import app.reading.HistoryListItem
import kotlinx.coroutines.CoroutineScope

private class BookGridItemContent(
    private val items: List<HistoryListItem>,
    private val coroutineScope: CoroutineScope,
    private val context: Context,
    private val controller: NavController,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, i: Int) {
        // An index outside items throws IndexOutOfBoundsException, so the grid's item count must
        // not exceed items.size.
        val item = items[i]
        HistoryGridCell(item) {
            DramaNavigator.openComicOrDrama(coroutineScope, context, controller, item.comicId, item.productType) {
                ComicNavigation.navigateToItem(controller, item)
            }
        }
    }
}
