/*
 * Ties a list index to the chapter id and title shown in the bar.
 */
package app.drama.ui

data class ViewportAnchoredChapter(
    val listIndex: Int,
    val chapterId: String,
    val chapterBarTitle: String,
)
