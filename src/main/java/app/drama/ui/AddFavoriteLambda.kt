/*
 * Adds a comic to the bookshelf after a chapter loads on the IO dispatcher, then updates Compose
 * state shared with the caller: canonicalIdState is read when the comic is stored, favoriteState
 * is set on success, and loadingState is cleared when the call ends.
 */
package app.drama.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import app.catalog2.ChapterLoader
import app.common.Toaster
import api.errorMessage
import app.reading.BookshelfStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class AddFavoriteLambda(
    private val coverUrl: String?,
    private val comicId: String,
    private val comicTitle: String,
    private val context: Context,
    private val chapterId: Long,
    private val canonicalIdState: MutableState<String>,
    private val favoriteState: MutableState<Boolean>,
    private val loadingState: MutableState<Boolean>
) {
    suspend operator fun invoke() {
        try {
            val chapterLoaded = loadChapterValue(chapterId)
            when {
                // A false load result ends the call quietly, with no toast and favoriteState
                // unchanged, though the finally block still clears loading.
                !chapterLoaded -> return
                else -> {
                    // Fall back to a generated placeholder cover when none is given
                    val coverToUse = coverUrl?.trim()?.takeIf { it.isNotEmpty() } ?: "https://picsum.photos/seed/duke_reader_$comicId/216/300"
                    // favoriteState becomes true only after addComic returns; a whitespace-only
                    // coverUrl such as "  " trims to empty and gets the placeholder cover.
                    BookshelfStore.addComic(comicId, comicTitle, coverToUse, canonicalIdState.value)
                    favoriteState.value = true
                    Toaster.showOnMainThread(context, "已添加至收藏夹")
                }
            }
        } catch (e: Exception) {
            Toaster.showOnMainThread(context, e.errorMessage("收藏失败"))
        } finally {
            // This runs on success, early return and exception alike, so loading never stays on
            // after the call.
            loadingState.value = false
        }
    }

    private suspend fun loadChapterValue(id: Long): Boolean {
        return withContext(Dispatchers.IO) { ChapterLoader.loadChapter(id) }
    }
}
