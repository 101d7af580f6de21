/*
 * Loads one page of chapters for a keyword. A numeric keyword is sent to fetchChapters as a
 * product id and mapped by ComicMapper2; any other keyword goes to ChapterCatalog.loadChapterList.
 * page is 1-based here and is passed as page - 1 on the catalog path.
 */
package app.catalog2

import api.ApiCalls
import api.ServiceLocator
import app.catalog.ChaptersCatalogRequest
import kotlin.coroutines.cancellation.CancellationException

/** 章节搜索：数字 ID 走 fetchChapters，否则关键词走 loadChapterList */
object SearchRepository {
    suspend fun fetchSearchPage(
        keyword: String,
        page: Int,
        pageSize: Int = 15,
        order: String = "ASC"
    ): CatalogPageResult? {
        val trimmed = keyword.trim()
        val productIdNum = trimmed.toLongOrNull()
        if (productIdNum == null) {
            val legacyPage = ChapterCatalog.loadChapterList(
                comicId = keyword,
                pageIndex = page - 1,
                pageSize = pageSize,
                descending = (order == "DESC")
            )
            return legacyPage
        }
        // Cancellation is rethrown so the coroutine still stops. Any other failure of the request
        // or the mapping yields null, but errors from loadChapterList are not caught here.
        val searchPayload = try {
            ApiCalls.callForData {
                ServiceLocator.instance.comicListService.fetchChapters(
                    ChaptersCatalogRequest(
                        productId = productIdNum,
                        pageNum = page,
                        pageSize = pageSize,
                        order = order
                    )
                )
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            return null
        }
        return try {
            ComicMapper2.toPage(searchPayload, page, pageSize)
        } catch (e: Exception) {
            null
        }
    }
}
