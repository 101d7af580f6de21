/*
 * Keeps the reading-history list in a singleton whose Compose state (items, hasMore, errorMessage,
 * pageIndex) drives the UI. loadComics fetches page 1 and replaces the list, loadMoreComics
 * appends the next page and drops duplicate ids, and removeItems and downloadComic edit the list
 * in place. Most list changes bump pageIndex through loadNextPage. loadMoreComics skips while
 * either loading flag is set, and refresh waits for both flags to clear first.
 * onSubscriptionChanged uses VisitTracker and selectedId to decide when a visible, selected tab
 * reloads, and reset restores every field.
 */
package app.reading

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import app.catalog2.ChapterLoader
import api.errorMessage

object HistoryManager {
    // ========================= UI reactive state =========================
    var hasMore by mutableStateOf(false)
    var refreshing by mutableStateOf(false)
    var errorMessage by mutableStateOf<String?>(null)
    var pageIndex by mutableStateOf(0)
    /**
     * Bumped only by markRequested and zeroed by reset.
     */
    var requestCount by mutableIntStateOf(0)
    val items = mutableStateListOf<HistoryListItem>()
    // ========================= internal state =========================
    private var initialLoaded = false
    private var loading = false
    private var loadingMore = false
    private var autoLoading = false
    /**
     * Set by markRequested and cleared only by reset.
     */
    var refreshed = false
    private var currentPage = 0
    private var totalCount = 0L
    /**
     * Category sent as productType on every history request; null means no category filter is
     * passed.
     */
    var selectedId: Int? = null
    /**
     * Sent as sortField on every request; only ever set to 1 here.
     */
    private var sortOrder = 1
    private const val PAGE_SIZE = 15

    /**
     * Flips isInBookshelf on the first item with this comicId; if none matches or it is already
     * set, nothing changes and pageIndex is not bumped.
     */
    fun markComicRead(comicId: String) {
        val index = items.indexOfFirst { it.comicId == comicId }
        if (index >= 0) {
            val item = items[index]
            if (!item.isInBookshelf) {
                items[index] = item.copy(isInBookshelf = true)
                loadNextPage()
            }
        }
    }

    /**
     * Unlike a plain loadComics call, this waits for any running load instead of being dropped.
     */
    suspend fun refresh() {
        markRequested()
        loadComics(waitForLoading = true)
    }

    /**
     * A hidden key is marked unvisited and nothing loads; a deselected tab only stops
     * auto-loading, so the next selection reloads.
     */
    suspend fun onSubscriptionChanged(key: ComicKey, selected: Boolean, visible: Boolean, categoryId: Int?) {
        if (!visible) {
            VisitTracker.markVisited(key, false)
            return
        }
        if (!selected) {
            autoLoading = false
            return
        }
        // Computed before selectedId is overwritten, so it compares the old and new categories.
        val sameSelection = selectedId == categoryId
        selectedId = categoryId
        val parentWasHidden = VisitTracker.markVisited(key, true)
        // The key has just become visited again, so reload only if nothing has loaded yet or the
        // category changed.
        if (parentWasHidden) {
            autoLoading = true
            if (!initialLoaded || !sameSelection) {
                loadComics(keepExisting = true)
            }
            return
        }
        // Already visited: reload when auto-loading was off after a deselect or the category
        // changed; otherwise keep the current list.
        if (!autoLoading || !sameSelection) {
            autoLoading = true
            loadComics(keepExisting = true)
        }
    }

    suspend fun loadComics(sort: String = SORT_DESC, waitForLoading: Boolean = false, keepExisting: Boolean = false) {
        if (waitForLoading) {
            ConditionPoller.waitWhileAnyTrue({ loading }, { loadingMore })
        } else {
            // A second call while loading is dropped; loadingMore is not checked on this path.
            if (loading) return
        }
        loading = true
        refreshing = false
        errorMessage = null
        try {
            val page = ReadingHistorySync.loadHistory(
                page = 1,
                pageSize = PAGE_SIZE,
                sortOrder = sort,
                sortField = sortOrder,
                productType = selectedId,
            )
            val mapped = page.list.mapNotNull { it.toHistoryItem() }
            items.clear()
            items.addAll(mapped)
            currentPage = 1
            // The server total is raised to at least the mapped count, e.g. total 0 with 12 items
            // gives 12, so hasMore becomes false.
            totalCount = page.total.coerceAtLeast(mapped.size.toLong())
            // E.g. 15 items with a total of 40 leaves hasMore true.
            hasMore = mapped.isNotEmpty() && items.size < totalCount
            initialLoaded = true
            loadNextPage()
        } catch (e: Exception) {
            errorMessage = e.errorMessage("加载失败")
            // After a successful first load, a failure keeps the old list and only sets
            // errorMessage.
            if (!initialLoaded) {
                items.clear()
                hasMore = false
            }
        } finally {
            refreshing = false
            loading = false
        }
    }

    suspend fun loadMoreComics(sort: String = SORT_DESC) {
        if (!hasMore || loadingMore || loading) return
        loadingMore = true
        try {
            val nextPage = currentPage + 1
            val page = ReadingHistorySync.loadHistory(
                page = nextPage,
                pageSize = PAGE_SIZE,
                sortOrder = sort,
                sortField = sortOrder,
                productType = selectedId,
            )
            val mapped = page.list.mapNotNull { it.toHistoryItem() }
            // An empty page ends paging even if totalCount says more rows exist.
            if (mapped.isNotEmpty()) {
                // distinctBy keeps the first occurrence, so rows already in the list win over
                // same-id rows from the new page.
                val merged = (items + mapped).distinctBy { it.id }
                items.clear()
                items.addAll(merged)
                currentPage = nextPage
                // A total of 0 from the server keeps the previous count.
                if (page.total > 0) totalCount = page.total
                hasMore = items.size < totalCount
                loadNextPage()
            } else {
                hasMore = false
            }
        } catch (e: Exception) {
            errorMessage = e.errorMessage("加载失败")
        } finally {
            loadingMore = false
        }
    }

    suspend fun removeItems(itemIds: Set<String>): Int {
        if (itemIds.isEmpty()) return 0
        // The remote delete runs first; if it throws, the local list is left unchanged.
        ReadingHistorySync.deleteHistory(itemIds.toList())
        items.removeAll { it.comicId in itemIds }
        // E.g. total 40, removing 3 ids leaves 37, but never less than the rows still held.
        totalCount = (totalCount - itemIds.size).coerceAtLeast(items.size.toLong())
        hasMore = items.isNotEmpty() && items.size < totalCount
        loadNextPage()
        // Returns the number of requested ids, not how many rows matched.
        return itemIds.size
    }

    suspend fun downloadComic(item: HistoryListItem) {
        if (item.isInBookshelf) return
        // A non-numeric id throws before any chapter loading.
        val comicId = item.comicId.toLongOrNull() ?: throw IllegalArgumentException("无效的作品 id")
        val loaded = ChapterLoader.loadChapter(comicId)
        // The comic is added to the bookshelf only when the chapter load reports success.
        if (!loaded) return
        BookshelfStore.addComic(item.comicId, item.title, item.coverImageUrl, item.readChapterId)
        markComicRead(item.comicId)
    }

    fun markRequested() {
        refreshed = true
        requestCount++
    }

    // Bumps the counter observed by the UI after the list changes.
    private fun loadNextPage() {
        pageIndex++
    }

    fun reset() {
        items.clear()
        hasMore = false
        refreshing = false
        errorMessage = null
        currentPage = 0
        totalCount = 0L
        initialLoaded = false
        loading = false
        loadingMore = false
        autoLoading = false
        sortOrder = 1
        selectedId = null
        VisitTracker.clear()
        pageIndex = 0
        requestCount = 0
        refreshed = false
    }
}

private const val SORT_DESC = "DESC"
