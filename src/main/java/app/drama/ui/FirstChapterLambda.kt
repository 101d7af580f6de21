/*
 * Builds a suspend action that loads chapter content for a catalog and chapter, then either shows
 * a toast or navigates to that chapter. Any exception becomes an error toast, and the caller's
 * loading flag is reset on every path.
 */
package app.drama.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import api.ApiCalls
import app.catalog2.CatalogRepository
import app.common.Toaster
import app.navigation.ComicNavigation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private fun FirstChapterLambda(
    context: Context,
    controller: NavController,
    comicId: String,
    catalogId: Long,
    chapterId: String,
    previousLoading: MutableState<Boolean>
): suspend () -> Unit = {
    try {
        // The repository call runs on the IO dispatcher; the result then returns to the caller's
        // context for the toast and navigation.
        val chapterIndexStr = withContext(Dispatchers.IO) {
            CatalogRepository.loadChapterContent(catalogId, chapterId)
        }
        // Both a null and a blank result count as having no earlier chapter, so navigation never
        // gets an empty index.
        if (chapterIndexStr.isNullOrBlank()) {
            Toaster.show(context, "已是第一话")
        } else {
            ComicNavigation.jumpToChapter(controller, comicId, chapterIndexStr)
        }
    } catch (e: Exception) {
        Toaster.show(context, ApiCalls.errorMessage(e, "加载失败"))
    } finally {
        // Because this is in finally, the flag is cleared after success, the no-chapter case and
        // errors alike.
        applyPreviousLoading(previousLoading, false)
    }
}
