/*
 * Turns a paged chapter payload into a CatalogPageResult. Each DTO becomes a ComicChapterListItem
 * whose title, date and thumbnail come from the helpers below, and hasMore is worked out by
 * comparing the page position with the payload total.
 */
package app.catalog2

import api.PagePayload
import app.account.ProfileStore
import app.catalog.ChapterCatalogItemDto
import app.reader.ComicChapterListItem
import app.reader.ReaderFlags

/**
 * [PagePayload] → UI 数据，隔离各字段解析逻辑（标题、简介、作者等）。
 */
object ComicMapper2 {
    fun toPage(payload: PagePayload<ChapterCatalogItemDto>, page: Int, pageSize: Int): CatalogPageResult =
        buildPage(payload, page, pageSize)

    fun formatChapterTitle(chapterNo: Int?, title: String?): String {
        val cleanTitle = title?.trim().orEmpty()
        // Zero or negative chapter numbers count as missing, so (0, " 序 ") yields "序" and (12,
        // "初见") yields "第12章 初见"; when both are missing the result is "章节".
        val n = chapterNo?.takeIf { it > 0 }
        return truncateTitle(
            when {
                n != null && cleanTitle.isNotEmpty() -> "第${n}章 $cleanTitle"
                n != null -> "第${n}章"
                cleanTitle.isNotEmpty() -> cleanTitle
                else -> "章节"
            }
        )
    }

    /** 章节标题字数上限 */
    fun truncateTitle(title: String): String {
        val t = title.trim()
        // Titles of up to 14 characters pass unchanged; longer ones keep 13 characters plus the
        // ellipsis, so the result never exceeds 14 characters.
        if (t.length <= 14) return t
        return t.take(13) + "…"
    }

    /** 章节作者 = 用户头像（coverUrl）。 */
    fun extractAuthor(item: ChapterCatalogItemDto): String {
        val avatarPath = item.coverUrl?.trim()
        return ProfileStore.instance.buildAvatarUrl(avatarPath) ?: ""
    }

    /** 章节简介 = 发布时间。 */
    fun extractSummary(item: ChapterCatalogItemDto): String =
        item.publishTime?.trim()?.take(10) ?: ""

    private fun buildPage(payload: PagePayload<ChapterCatalogItemDto>, page: Int, pageSize: Int): CatalogPageResult {
        val chapters = payload.list
        val items = chapters.map { toComicItem(it) }
        // page is 1-based. Page 2 with pageSize 15 and 15 items covers 30 rows, so hasMore stays
        // true while total exceeds 30. Page 0 or below is treated as page 1.
        val hasMore = ((page - 1).coerceAtLeast(0) * pageSize + items.size) < payload.total
        return CatalogPageResult(
            items = items,
            hasMore = hasMore,
            total = payload.total
        )
    }

    private fun toComicItem(item: ChapterCatalogItemDto): ComicChapterListItem =
        ComicChapterListItem(
            id = item.chapterId?.trim().orEmpty(),
            title = formatChapterTitle(item.sort, item.chapterName),
            date = extractSummary(item),
            thumbUrl = extractAuthor(item),
            isFree = ReaderFlags.isFreeFlag(item.isFree),
            locked = item.locked,
            chapterNo = item.sort?.takeIf { it > 0 }
        )
}
