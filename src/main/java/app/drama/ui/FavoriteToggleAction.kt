/*
 * Toggles a comic's favorite state. ChapterLoader.loadChapter(chapterId) returns the new state,
 * BookshelfStore is updated to match and a toast is shown. The view model then gets the flag and
 * an adjusted collection count, and ComicNavigation passes the state on to the reader.
 * isFavoriting is cleared on every exit: success, error or cancellation.
 */
package app.drama.ui

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import api.ApiCalls
import app.catalog2.ChapterLoader
import app.navigation.ComicNavigation
import app.reading.BookshelfStore
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope

/** 切换收藏状态 */
class FavoriteToggleAction(
    private val chapterId: Long,
    private val comicId: String,
    private val context: Context,
    private val navController: NavController,
    private val chapterState: MutableState<DetailViewModel?>,
    private val selectedIndex: MutableIntState,
    private val isFavoriting: MutableState<Boolean>,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        try {
            val newState = ChapterLoader.loadChapter(chapterId)
            // With no loaded view model, nothing is stored or shown, and finally still clears
            // isFavoriting.
            val vm = chapterState.value ?: return
            val work = vm.d
            val current = vm.favorited
            if (newState) {
                val episode = work.chapters.getOrNull(selectedIndex.intValue)
                // A blank or missing episode id, or a selected index out of range, stores no read
                // chapter.
                val favoriteEpisodeId = episode?.id?.takeIf { it.isNotBlank() }
                BookshelfStore.addComic(
                    comicId = comicId,
                    title = work.workTitle,
                    coverImageUrl = work.coverUrl,
                    readChapterId = favoriteEpisodeId,
                )
                app.common.Toaster.show(context, "收藏成功")
            } else {
                BookshelfStore.removeComic(comicId)
                app.common.Toaster.show(context, "已移出书架")
            }
            // The count changes only on a real flip. For example, current false and newState true
            // passes +1 to favoriteCountText, while equal states keep the old text.
            val collection = if (newState != current) favoriteCountText(work.collection, if (newState) 1 else -1) else work.collection
            val updated = work.copy(collection = collection)
            chapterState.value = vm.copy(d = updated, favorited = newState)
            ComicNavigation.syncReaderFavorited(navController, comicId, newState)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            app.common.Toaster.show(context, ApiCalls.errorMessage(e, "操作失败"))
        } finally {
            isFavoriting.value = false
        }
    }
}
