/*
 * Fetches a chapter page from the device service and folds known API error codes into typed
 * outcomes, so callers branch on a sealed result instead of catching exceptions.
 * loadChapterContent builds on loadCatalogPage and reduces any outcome other than Ok, or any
 * blocked content, to null. Both rely on parseChapterId's handling of blank and "1" ids.
 * isFavorite is a separate call that posts a completion report and reads back its acceptance flag.
 */
package app.catalog2

import api.ApiCalls
import api.ApiException
import api.ServiceLocator

object CatalogRepository {

    /**
     * Ok carries the mapped chapter, and the other cases carry the server message, which may be
     * null; errors with other codes are not represented here.
     */
    sealed class FetchResult {
        data class Ok(val content: app.reader.AdSlotList) : FetchResult()
        data class GuestLimit(val message: String?) : FetchResult()
        data class Paywall(val message: String?) : FetchResult()
        data class ProductNotFound(val message: String?) : FetchResult()
    }

    suspend fun loadCatalogPage(
        productId: Long,
        chapterId: Long?,
    ): FetchResult {
        return try {
            val dto = ApiCalls.callForData {
                ServiceLocator.instance.deviceService.getChapterPage(chapterId, productId)
            }
            FetchResult.Ok(ComicMapper.toComic(dto))
        } catch (e: ApiException) {
            // Codes are trimmed before matching, so " 2110" still maps to Paywall; any other code
            // is rethrown to the caller.
            when (e.apiCode.trim()) {
                "2101" -> FetchResult.ProductNotFound(e.message)
                "2110" -> FetchResult.Paywall(e.message)
                "2120" -> FetchResult.GuestLimit(e.message)
                else -> throw e
            }
        }
    }

    /**
     * Blank input or "1" gives null, meaning no specific chapter; otherwise the trimmed text is
     * read as a Long, or null if it is not numeric, so " 42 " gives 42 and "x" gives null.
     */
    fun parseChapterId(chapterIdStr: String): Long? {
        val trimmed = chapterIdStr.trim()
        if (trimmed.isEmpty() || trimmed == "1") return null
        return trimmed.toLongOrNull()
    }

    /**
     * Sends the trimmed id and a duration clamped to zero or more, so -5 becomes 0; the result is
     * true only when the response flag is exactly true, so a null flag counts as false.
     */
    suspend fun isFavorite(requestId: String, watchDurationSec: Int): Boolean {
        val request = app.reader.ReaderCompleteRequest(
            requestId.trim(),
            watchDurationSec.coerceAtLeast(0),
        )
        val data = ApiCalls.callForData {
            ServiceLocator.instance.deviceService.reportReaderComplete(request)
        }
        return data.accepted == true
    }

    suspend fun loadChapterContent(
        productId: Long,
        chapterIdStr: String,
    ): String? {
        val trimmed = chapterIdStr.trim()
        // The elvis binds to the else branch, so "1" gets null from parseChapterId and then falls
        // back to 1; only blank input requests no chapter here.
        val chapterId = if (trimmed.isEmpty()) null else parseChapterId(trimmed)
            ?: trimmed.toLongOrNull()
        val result = loadCatalogPage(productId, chapterId)
        // Blocked content and every outcome other than Ok both become null, so callers cannot tell
        // them apart.
        return when (result) {
            is FetchResult.Ok -> {
                if (result.content.isContentBlocked) null
                else result.content.textContent
            }
            else -> null
        }
    }
}
