/*
 * Renders the lazy-list row for the history item at index i as a HistoryListRow with two
 * callbacks. Opening the detail calls DramaNavigator.openComicOrDrama, passing a lambda that calls
 * ComicNavigation.navigateToItem. The add action navigates to the home route.
 */
package app.drama.ui

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import app.navigation.AppRoutes
import app.navigation.ComicNavigation
import app.navigation.DramaNavigator
import app.reading.HistoryListItem
import kotlinx.coroutines.CoroutineScope

private class BookListItemContent(
    private val items: List<HistoryListItem>,
    private val coroutineScope: CoroutineScope,
    private val context: Context,
    private val controller: NavController,
) {
    @Composable
    operator fun invoke(p1: LazyItemScope, i: Int) {
        val item = items[i]
        HistoryListRow(
            item = item,
            onOpenDetail = {
                DramaNavigator.openComicOrDrama(coroutineScope, context, controller, item.comicId, item.productType) {
                    ComicNavigation.navigateToItem(controller, item)
                }
            },
            onAddClick = {
                controller.navigate(AppRoutes.homePath()) {
                    // With launchSingleTop, home is not pushed a second time when it is already on
                    // top of the back stack, so repeated taps do not stack copies.
                    launchSingleTop = true
                }
            },
        )
    }
}
