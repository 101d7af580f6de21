/*
 * Renders one bookshelf comic as a grid cell and wires its click to navigation. Content looks up
 * the comic by index. The click passes the comic's id and product type, along with the stored
 * scope, context and controller, to DramaNavigator.openComicOrDrama. It also passes a lambda that
 * opens the comic reader route with SingleTopNavOptionsAlt.
 */
package app.drama.ui

import android.content.Context
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import app.navigation.AppRoutes
import app.navigation.DramaNavigator
import app.reader.ComicGridItem
import kotlinx.coroutines.CoroutineScope

internal class LazyGridButtonItem(
    private val items: List<ComicGridItem>,
    private val coroutineScope: CoroutineScope,
    private val context: Context,
    private val controller: NavController,
) {
    @Composable
    fun LazyGridItemScope.Content(index: Int) {
        val comic = items[index]
        BookshelfGridCellDirect(comic = comic, onClick = {
            DramaNavigator.openComicOrDrama(
                scope = coroutineScope,
                context = context,
                navController = controller,
                productId = comic.comicId,
                type = comic.productType,
            ) {
                controller.navigate(
                    AppRoutes.comicReaderPath(
                        comicId = comic.comicId,
                        chapterId = comic.readChapterId.orEmpty().ifEmpty { "1" },
                    ),
                    SingleTopNavOptionsAlt,
                )
            }
        })
    }
}
