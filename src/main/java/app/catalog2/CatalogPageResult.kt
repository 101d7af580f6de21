/*
 * One page of chapter list items, whether more pages follow, and the full chapter count.
 */
package app.catalog2

import app.reader.ComicChapterListItem

data class CatalogPageResult(
    val items: List<ComicChapterListItem>,
    val hasMore: Boolean,
    val total: Long,
)
