package app.catalog2

/**
 * 阅读器尾页“精选推荐”展示模型。
 *
 * 封装目标漫画 ID 与展示标题。
 */
data class ReaderEndFeaturedPick(
    val targetComicId: String,
    val displayTitle: String
)
