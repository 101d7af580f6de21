/*
 * Builds a suspend action that takes ChapterLoader.loadChapter's Boolean result as the comic's new
 * favorite state. When it is true, the comic is added to BookshelfStore, and when it is false, the
 * comic is removed. Either way a toast is shown and the reader's favorited state is synced through
 * navigation. Errors become a toast, and the share sheet is hidden on every path.
 */
package app.drama.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import api.ApiCalls
import app.catalog2.ChapterLoader
import app.common.Toaster
import app.navigation.ComicNavigation
import app.reading.BookshelfStore
import app.search2.SearchComicItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal fun ShelfToggleLambda(
    context: Context,
    controller: NavController,
    comicId: String,
    comic: SearchComicItem?,
    latestChapter: String,
    chapterId: Long,
    shareSheetVisible: MutableState<Boolean>
): suspend () -> Unit = {
    try {
        val isNowFavorite = withContext(Dispatchers.IO) {
            ChapterLoader.loadChapter(chapterId)
        }
        if (isNowFavorite) {
            // With no comic item, the title falls back to a fixed label and the cover to a URL
            // built from comicId.
            val title = comic?.title ?: "作品"
            val cover = comic?.coverImageUrl
                ?: "https://picsum.photos/seed/duke_reader_$comicId/216/300"
            BookshelfStore.addComic(comicId, title, cover, latestChapter)
            Toaster.show(context, "已加入书架")
        } else {
            BookshelfStore.removeComic(comicId)
            Toaster.show(context, "已移出书架")
        }
        // This runs only if the load and store update succeeded, so an exception leaves the reader
        // state unsynced.
        ComicNavigation.syncReaderFavorited(controller, comicId, isNowFavorite)
    } catch (e: Exception) {
        Toaster.show(context, ApiCalls.errorMessage(e, "操作失败"))
    } finally {
        // This is in finally, so the sheet closes after success and after failure.
        shareSheetVisible.value = false
    }
}
