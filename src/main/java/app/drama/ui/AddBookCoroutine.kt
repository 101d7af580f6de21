/*
 * Suspend block that calls HistoryManager.downloadComic for the given item and then shows a fixed
 * toast text; if that throws, it shows the text ApiCalls.errorMessage builds from the exception
 * and a fixed fallback.
 */
package app.drama.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import api.ApiCalls
import app.common.Toaster
import app.reading.HistoryListItem
import app.reading.HistoryManager
import kotlinx.coroutines.CoroutineScope

internal class AddBookCoroutine(
    private val book: HistoryListItem,
    private val context: Context,
    private val addingToShelf: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            HistoryManager.downloadComic(book)
            Toaster.show(context, "\u52a0\u5165\u4e66\u67b6\u6210\u529f")
        } catch (e: Exception) {
            Toaster.show(context, ApiCalls.errorMessage(e, "\u52a0\u5165\u4e66\u67b6\u5931\u8d25"))
        } finally {
            // The finally block clears addingToShelf whether the download returned or threw, so
            // the flag cannot stay true after this block ends.
            addingToShelf.value = false
        }
    }
}
