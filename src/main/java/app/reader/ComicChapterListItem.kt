/*
 * One entry in a chapter list; isFree defaults to true, and locked and chapterNo default to null.
 */
package app.reader

data class ComicChapterListItem(
    val id: String,
    val title: String,
    val date: String,
    val thumbUrl: String,
    val isFree: Boolean = true,
    val locked: Boolean? = null,
    val chapterNo: Int? = null
)
