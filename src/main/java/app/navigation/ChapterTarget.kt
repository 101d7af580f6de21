package app.navigation

/**
 * 漫剧章节跳转目标。
 *
 * @property productId 作品 ID
 * @property chapterId 章节 ID
 */
data class ChapterTarget(
    val productId: String,
    val chapterId: String,
)
