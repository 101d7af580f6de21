package app.drama.ui

import androidx.compose.runtime.Composable
import app.reader.ComicGridItem
import app.reading.DateGroup
import app.reading.HistoryListItem

/**
 * A shelf work in the history tab's item shape, so the shelf draws with the history cells: the
 * second line is the shelf's last-read line, and the work is on the shelf (the row's button reads
 * 继续阅读 and opens it like a tap). The date group is not shown by these cells.
 */
internal fun ComicGridItem.asHistoryItem() = HistoryListItem(
    id = id,
    comicId = comicId,
    readChapterId = readChapterId.orEmpty(),
    title = title,
    lastSeenLine = categoryLine,
    updateLine = updateLine.orEmpty(),
    coverImageUrl = coverImageUrl,
    isInBookshelf = true,
    group = DateGroup.Earlier,
    productType = productType,
)

/** Bookshelf grid cell: the history tab's grid cell for a shelf work; a tap runs onClick. */
@Composable
fun BookshelfGridCellDirect(
    comic: ComicGridItem,
    onClick: () -> Unit
) = HistoryGridCell(item = comic.asHistoryItem(), onOpenDetail = onClick)

/** Bookshelf list row: the history tab's list row for a shelf work; a tap runs onClick. */
@Composable
fun BookshelfListCellDirect(
    comic: ComicGridItem,
    onClick: () -> Unit
) = HistoryListRow(item = comic.asHistoryItem(), onOpenDetail = onClick)
