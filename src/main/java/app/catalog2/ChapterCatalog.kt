/*
 * Serves catalog data for comics that ComicSearchRepository can find; an unknown comic id yields
 * null from the status and list lookups and a count of 1 from getChapterCount. The chapter list is
 * generated locally as a fixed total of 999 numbered chapters. It is paged by index and size in
 * either order, and its titles come from formatChapterTitle.
 */
package app.catalog2

import app.reader.ComicChapterListItem
import app.search.ComicSearchRepository

object ChapterCatalog {

    /**
     * Only checks that the comic exists; the status label and display total are the same for every
     * known comic.
     */
    fun getStatusInfo(comicId: String): ComicCatalogInfo? {
        ComicSearchRepository.findComicById(comicId) ?: return null
        return ComicCatalogInfo(
            statusLabel = "已完结",
            totalForDisplay = 999,
        )
    }

    fun loadChapterList(
        comicId: String,
        pageIndex: Int,
        pageSize: Int,
        descending: Boolean,
    ): CatalogPageResult? {
        ComicSearchRepository.findComicById(comicId) ?: return null
        val total = 999
        val hasMore = true
        val range = if (descending) {
            (total downTo 1).toList()
        } else {
            (1..total).toList()
        }
        // Paging is zero-based, so pageIndex 2 with pageSize 20 skips 40 numbers, and a descending
        // list then yields chapters 959 down to 940.
        val offset = pageIndex * pageSize
        val pageItems = range.drop(offset).take(pageSize)
        // An index past the end gives an empty page with hasMore false rather than null.
        if (pageItems.isEmpty()) {
            return CatalogPageResult(items = emptyList(), hasMore = false, total = total.toLong())
        }
        // Each chapter number becomes an item whose id is the number as text; chapters 1 to 3 are
        // locked in either order.
        val items = pageItems.map { chapterNum ->
            ComicChapterListItem(
                id = chapterNum.toString(),
                title = formatChapterTitle(chapterNum.toString()),
                date = "2022-11-26",
                thumbUrl = "https://picsum.photos/seed/ch_${comicId}_$chapterNum/260/160",
                locked = chapterNum <= 3,
            )
        }
        // With pageIndex 49 and pageSize 20 the offset is 980 and 19 items remain, so 999 < 999 is
        // false and paging stops.
        val hasMoreComputed = (offset + items.size) < total && hasMore
        return CatalogPageResult(
            items = items,
            hasMore = hasMoreComputed,
            total = total.toLong(),
        )
    }

    /**
     * Parses the comic's trimmed latestChapter; a missing comic, a null value, a non-numeric value
     * or a value below 1 all give 1, so " 12 " gives 12 and "0" gives 1.
     */
    fun getChapterCount(comicId: String): Int {
        val item = ComicSearchRepository.findComicById(comicId)
        val latest = item?.latestChapter?.let { it.trim() }
        val n = when {
            item == null -> null
            latest != null -> latest.toIntOrNull()
            else -> null
        }
        return if (n != null && n >= 1) n else 1
    }

    /**
     * Blank input is treated as "1"; a positive integer is normalized, so "007" becomes chapter 7,
     * while "-3" or "abc" are inserted as trimmed text.
     */
    fun formatChapterTitle(chapterId: String): String {
        val trimmed = chapterId.trim().ifEmpty { "1" }
        val n = trimmed.toIntOrNull()
        return when {
            n != null && n > 0 -> "第${n}章 章节名章节名过长时省略…"
            else -> "第${trimmed}章 章节名章节名过长时省略…"
        }
    }
}
