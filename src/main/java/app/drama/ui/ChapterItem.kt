/*
 * Defines the row kinds of a chapter list. Each row carries a string key whose prefix differs by
 * kind, so rows of different kinds cannot share a key.
 */
package app.drama.ui

sealed class ChapterItem(val key: String) {
    /**
     * Every ChapterTitle gets the same fixed key, whatever its title.
     */
    class ChapterTitle(val chapterTitle: String) : ChapterItem("row_ch1_title")
    /**
     * Key joins chapter id and page index, e.g. chapter "a", index 3 gives "page_a_3".
     */
    data class Page(
        val chapterId: String,
        val chapterTitle: String,
        val url: String,
        val pageIndexInChapter: Int,
    ) : ChapterItem("page_${chapterId}_$pageIndexInChapter")

    data class ChapterEndFeed(
        val chapterId: String,
        val chapterTitle: String,
    ) : ChapterItem("feed_$chapterId")

    /** 章节分隔标题 */
    data class ChapterHeading(
        val chapterId: String,
        val chapterTitle: String,
    ) : ChapterItem("heading_$chapterId")
}
