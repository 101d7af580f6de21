/*
 * Turns bookshelf DTOs into display models for the shelf grid and the history list, and builds the
 * label strings that both share. A record without a positive product ID and record ID maps to
 * null, so callers must drop nulls. History items are also grouped by read date using the system
 * clock and zone. Each history item is flagged by asking BookshelfStore whether its comic is on
 * the shelf.
 */
package app.reading

import app.bookshelf.AppBookshelfItemDto
import app.reader.ComicGridItem
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * Any text not in exactly this layout fails to parse in dateCategory and is grouped as Earlier.
 */
val timestampFormatter: DateTimeFormatter =
    DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

internal fun lastSeenText(
    chapterName: String?,
    sectionNum: Int?
): String {
    // A trimmed, non-empty chapter name wins over the section number, and a non-positive section
    // number falls through to the dash label.
    val name = chapterName?.trim()
    if (!name.isNullOrEmpty()) return "上次看到：$name"

    val n = sectionNum
    if (n != null && n > 0) return "上次看到：第${n}章"

    return "上次看到：—"
}

internal fun progressText(
    readChapterCount: Int?,
    totalChapterCount: Int?,
    sectionNum: Int?
): String? {
    val total = totalChapterCount ?: return null
    if (total <= 0) return null

    // Falls back from read count to section number to 0, so read null, section 3 and total 10
    // gives "3/10章".
    val read = readChapterCount?.takeIf { it > 0 }
        ?: sectionNum?.takeIf { it > 0 }
        ?: 0

    return "$read/${total}章"
}

internal fun updateText(totalChapterCount: Int?): String {
    val total = totalChapterCount ?: return "暂无更新"

    return if (total <= 0) {
        "暂无更新"
    } else {
        "更新至：${total}章"
    }
}

internal fun dateCategory(timeText: String?): DateGroup {
    if (timeText.isNullOrBlank()) {
        return DateGroup.Earlier
    }

    // A parse failure becomes null through runCatching and is grouped as Earlier instead of
    // throwing.
    val date =
        runCatching {
            LocalDateTime.parse(
                timeText.trim(),
                timestampFormatter
            )
                .atZone(ZoneId.systemDefault())
                .toLocalDate()
        }.getOrNull()
            ?: return DateGroup.Earlier

    val today = LocalDate.now(ZoneId.systemDefault())

    // Only today and yesterday get their own groups, so a future date also lands in Earlier.
    return when (date) {
        today -> DateGroup.Today
        today.minusDays(1) -> DateGroup.Yesterday
        else -> DateGroup.Earlier
    }
}

fun AppBookshelfItemDto.toShelfItem(): ComicGridItem? {
    val productId = productId?.takeIf { it > 0L } ?: return null
    val recordId = recordId?.takeIf { it > 0L } ?: return null

    return ComicGridItem(
        id = "shelf_$recordId",
        comicId = productId.toString(),
        title = productName?.trim().orEmpty().ifEmpty { "" },
        categoryLine = lastSeenText(
            chapterName = chapterName,
            sectionNum = sectionNum
        ),
        progressLine = progressText(
            readChapterCount = readChapterCount,
            totalChapterCount = totalChapterCount,
            sectionNum = sectionNum
        ),
        updateLine = updateText(totalChapterCount),
        tag = null,
        tagBrush = null,
        coverImageUrl = coverUrl?.trim().orEmpty(),
        productType = productType,
        readChapterId = chapterId?.takeIf { it > 0L }?.toString()
    )
}

fun AppBookshelfItemDto.toHistoryItem(): HistoryListItem? {
    val productId = productId?.takeIf { it > 0L } ?: return null
    val recordId = recordId?.takeIf { it > 0L } ?: return null

    // Unlike shelf items, a missing chapter ID defaults to "1" here, and grouping uses the last
    // read time, falling back to the first read time.
    return HistoryListItem(
        id = "history_$recordId",
        comicId = productId.toString(),
        readChapterId = chapterId?.takeIf { it > 0L }?.toString() ?: "1",
        title = productName?.trim().orEmpty(),
        lastSeenLine = lastSeenText(
            chapterName = chapterName,
            sectionNum = sectionNum
        ),
        updateLine = updateText(totalChapterCount),
        coverImageUrl = coverUrl?.trim().orEmpty(),
        isInBookshelf = BookshelfStore.containsComic(productId.toString()),
        group = dateCategory(lastReadTime ?: firstReadTime),
        productType = productType
    )
}
