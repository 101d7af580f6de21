/*
 * Holds the bookshelf as a Compose-observable singleton: items and the delegated flags drive the
 * UI, while plain fields track paging and load state. reload fetches page one and replaces items,
 * then loadShelf appends later pages while canLoad allows. removeComics, removeComic and addComic
 * edit the list locally, and a change bumps refreshCount through invalidate. reload and loadShelf
 * share loading and loadingPage, so an append never starts during a reload, and reload can wait
 * for either flag to clear through ConditionPoller.
 */
package app.reading

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import api.ApiCalls
import app.reader.ComicGridItem

internal object BookshelfStore {
    /**
     * Compose snapshot list, so the UI recomposes on every add, remove or clear; comics added
     * locally go to index 0.
     */
    val items = mutableStateListOf<ComicGridItem>()

    var canLoad by mutableStateOf(false)
    var hasMore by mutableStateOf(false)
    var errorMessage by mutableStateOf<String?>(null)
    /**
     * Incremented by invalidate after changes to items, so observers can key on it; reset returns
     * it to 0.
     */
    var refreshCount by mutableStateOf(0)
    var resumeCount by mutableIntStateOf(0)

    /**
     * The plain fields below are not snapshot state, so changing only them triggers no
     * recomposition.
     */
    var loadedPage: Int = 0
    var totalCount: Long = 0L
    var loaded: Boolean = false
    var loading: Boolean = false
    var hasPendingChanges: Boolean = false
    var syncPending: Boolean = false
    var requestedPage: Int = 1
    var targetChapter: Int = -1
    var loadingPage: Boolean = false
    var refreshPending: Boolean = false

    fun containsComic(comicId: String): Boolean {
        return items.any { it.comicId == comicId }
    }

    suspend fun removeComics(ids: Set<String>): Int {
        if (ids.isEmpty()) return 0
        // The server delete runs first; if it throws, the local list is left unchanged and the
        // exception propagates.
        ReadingHistorySync.deleteShelf(ids.toList())
        items.removeAll { it.comicId in ids }
        // Lowers the known total but never below what remains: total 20, 3 ids, 10 items left
        // gives 17; total 5, 3 ids, 4 left gives 4.
        totalCount = (totalCount - ids.size.toLong()).coerceAtLeast(items.size.toLong())
        canLoad = items.isNotEmpty() && items.size < totalCount
        invalidate()
        // Returns the number of ids requested, not how many items were actually removed.
        return ids.size
    }

    fun invalidate() {
        refreshCount += 1
    }

    fun markResumed() {
        refreshPending = true
        resumeCount += 1
    }

    suspend fun refreshOnResume() {
        markResumed()
        reload(allowDuringLoad = true)
    }

    fun reset() {
        items.clear()
        canLoad = false
        hasMore = false
        errorMessage = null
        loadedPage = 0
        totalCount = 0L
        loaded = false
        loading = false
        loadingPage = false
        hasPendingChanges = false
        syncPending = false
        requestedPage = 1
        targetChapter = -1
        // Also clears VisitTracker so onUpdate starts without earlier visits.
        VisitTracker.clear()
        refreshCount = 0
        resumeCount = 0
        refreshPending = false
    }

    fun removeComic(comicId: String) {
        if (items.removeAll { it.comicId == comicId }) {
            invalidate()
        }
    }

    fun addComic(
        comicId: String,
        title: String,
        coverImageUrl: String,
        readChapterId: String?,
        productType: Int? = null,
    ) {
        // Duplicates are ignored; the generated id embeds the current time in milliseconds.
        if (containsComic(comicId)) return
        val id = "shelf_in_${comicId}_${System.currentTimeMillis()}"
        val categoryLine = if (readChapterId == null) "已加入书架" else "上次看到：第${readChapterId}章"
        items.add(
            0,
            ComicGridItem(
                id = id,
                title = title,
                categoryLine = categoryLine,
                tag = null,
                tagBrush = null,
                coverImageUrl = coverImageUrl,
                comicId = comicId,
                readChapterId = readChapterId,
                productType = productType,
            ),
        )
        // Marks local edits so onUpdate knows to reload; a successful reload clears it.
        hasPendingChanges = true
        invalidate()
    }

    suspend fun reload(sortOrder: String = "DESC", allowDuringLoad: Boolean = false, showLoading: Boolean = false) {
        // Wait for any running load to finish instead of skipping
        if (allowDuringLoad) {
            // Polls every 32 ms until both loading and loadingPage are false; without
            // allowDuringLoad a reload already running makes this call return at once.
            ConditionPoller.waitWhileAnyTrue({ loading }, { loadingPage })
        } else if (loading) return
        loading = true
        hasMore = false
        errorMessage = null
        try {
            val page = ReadingHistorySync.loadShelf(
                page = 1,
                pageSize = 15,
                sortOrder = sortOrder,
                sortField = requestedPage,
                productType = targetChapter.takeIf { it >= 0 },
            )
            // Entries whose toShelfItem returns null are dropped.
            val nextItems = page.list.mapNotNull { it.toShelfItem() }
            items.clear()
            items.addAll(nextItems)
            loadedPage = 1
            // Raises the total to at least the received count: total 0 with 15 items gives 15, so
            // canLoad is false.
            totalCount = page.total.coerceAtLeast(nextItems.size.toLong())
            canLoad = nextItems.isNotEmpty() && items.size < totalCount
            loaded = true
            hasPendingChanges = false
            invalidate()
        } catch (t: Exception) {
            errorMessage = ApiCalls.errorMessage(t, "加载失败")
            // Keeps the previous list if any load has succeeded; otherwise empties it and stops
            // paging.
            if (!loaded) {
                items.clear()
                canLoad = false
            }
        } finally {
            hasMore = false
            loading = false
        }
    }

    /**
     * Without touch scrolling it only records the comic as not visited. If markVisited returns
     * true, it reloads only when nothing is loaded yet or local edits are pending. If it returns
     * false, it reloads once and sets syncPending so later calls skip until an unvisited update
     * clears it.
     */
    suspend fun onUpdate(comic: ComicKey, wasVisited: Boolean, isTouchScrolling: Boolean) {
        if (!isTouchScrolling) {
            VisitTracker.markVisited(comic, visit = false)
            return
        }
        if (!wasVisited) {
            syncPending = false
            return
        }
        if (VisitTracker.markVisited(comic, visit = true)) {
            syncPending = true
            if (!loaded || hasPendingChanges) reload(showLoading = true, allowDuringLoad = false)
        } else if (!syncPending) {
            syncPending = true
            reload(showLoading = true, allowDuringLoad = false)
        }
    }

    suspend fun requestPage(page: Int, force: Boolean = true) {
        // With force true, the default, the same page is fetched again; requestedPage is sent as
        // sortField on every fetch.
        if (requestedPage == page && loaded && !force) return
        requestedPage = page
        reload(showLoading = false, allowDuringLoad = true)
    }

    suspend fun loadShelf(sortOrder: String = "DESC") {
        // Needs canLoad from an earlier reload and never overlaps a reload or another append.
        if (!canLoad || loadingPage || loading) return
        loadingPage = true
        try {
            val nextPage = loadedPage + 1
            val page = ReadingHistorySync.loadShelf(
                page = nextPage,
                pageSize = 15,
                sortOrder = sortOrder,
                sortField = requestedPage,
                productType = targetChapter.takeIf { it >= 0 },
            )
            val nextItems = page.list.mapNotNull { it.toShelfItem() }
            if (nextItems.isEmpty()) {
                // An empty page ends paging without advancing loadedPage.
                canLoad = false
                return
            }
            // Keeps the first item for each id, so items that shifted between pages are not shown
            // twice.
            val merged = (items + nextItems).distinctBy { it.id }
            items.clear()
            items.addAll(merged)
            loadedPage = nextPage
            // A zero or negative server total keeps the earlier total.
            if (page.total > 0L) totalCount = page.total
            canLoad = items.size < totalCount
            invalidate()
        } catch (t: Exception) {
            errorMessage = ApiCalls.errorMessage(t, "加载失败")
        } finally {
            loadingPage = false
        }
    }

    suspend fun requestChapter(chapter: Int, force: Boolean = true) {
        if (targetChapter == chapter && loaded && !force) return
        // A non-negative value is sent as productType on every fetch; -1 sends null.
        targetChapter = chapter
        reload(showLoading = false, allowDuringLoad = true)
    }
}
