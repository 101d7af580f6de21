package app.drama.ui

import app.navigation.ComicNavigation

/**
 * The chapter id as the rows list it for [chapterId] (ids compared with
 * ComicNavigation.sameChapter); null when no row of the list belongs to that chapter.
 */
internal fun findItemKey(items: List<ChapterItem?>, chapterId: String): String? =
    items.firstNotNullOfOrNull { row ->
        val id = when (row) {
            is ChapterItem.Page -> row.chapterId
            is ChapterItem.ChapterHeading -> row.chapterId
            is ChapterItem.ChapterEndFeed -> row.chapterId
            is ChapterItem.ChapterTitle, null -> null
        }
        id?.takeIf { ComicNavigation.sameChapter(it, chapterId) }
    }
