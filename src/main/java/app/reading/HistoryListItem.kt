/*
 * Immutable row for the reading-history list, carrying display lines, shelf membership and its
 * date group.
 */
package app.reading

data class HistoryListItem(
    val id: String,
    val comicId: String,
    val readChapterId: String,
    val title: String,
    val lastSeenLine: String,
    val updateLine: String,
    val coverImageUrl: String,
    val isInBookshelf: Boolean,
    val group: DateGroup,
    val productType: Int?,
)
