package app.navigation

/**
 * 漫剧章节跳转目标。
 *
 * @property comicId 作品 ID
 * @property chapterId 章节 ID
 */
data class ChapterTarget(
    val comicId: String,
    val chapterId: String,
)
