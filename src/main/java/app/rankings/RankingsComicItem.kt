package app.rankings

/**
 * 排行榜列表条目展示模型。
 */
data class RankingsComicItem(
    val id: String,
    val title: String,
    val intro: String,
    val categoryLine: String,
    val popularityText: String,
    val collectionCountText: String,
    val coverImageUrl: String,
    val rank: Int,
)
