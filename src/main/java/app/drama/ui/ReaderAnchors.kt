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

/**
 * Scroll offset (px) that brings the item at [targetIndex] to the top: the block above the list
 * ([anchorHeight]) plus every item before it ([baseHeight] each, [pagerGap] apart), less the
 * [overlayHeight] drawn over the top. The callers clamp it to the scroll range.
 */
internal fun computeItemHeight(
    targetIndex: Int,
    anchorHeight: Float,
    baseHeight: Float,
    overlayHeight: Float,
    pagerGap: Float,
): Int = (anchorHeight + targetIndex * (baseHeight + pagerGap) - overlayHeight).toInt()
