/*
 * Produces repeatable sample ranking pages, deriving each field from the board and tab ordinals
 * plus the item index, with 15 items per page and at most 90 per board.
 */
package app.ranking

import app.rankings.FinishedRange
import app.rankings.RankType
import app.rankings.RankingsComicItem
import app.rankings.TimeRange

/** 排行榜分页模拟数据生成。 */
object RankPageGenerator {
    private val titles = listOf(
        "危险遭遇",
        "洁癖向导与变体哨兵",
        "星际旅人",
        "夏日重现",
        "深夜食堂外传",
        "风之谷传说",
        "月光下的异世界",
        "王牌御史",
        "狐妖小红娘",
        "一人之下",
        "全职高手",
        "魔道祖师",
        "天官赐福",
        "斗罗大陆",
        "斗破苍穹",
        "镇魂街",
    )
    private val subtitles = listOf(
        "都市 纯爱",
        "科幻 冒险",
        "恋爱 校园",
        "悬疑 推理",
        "奇幻 热血",
        "古风 剧情",
        "搞笑 日常",
        "动作 战斗",
    )

    fun generatePage(
        primary: RankType,
        timeRange: TimeRange?,
        finishedRange: FinishedRange?,
        page: Int,
    ): Pair<List<RankingsComicItem>, Boolean> {
        // Pages are 0-based here, unlike RankLoader: page 5 covers indices 75 to 89, and page 6 or
        // later is empty with no more.
        val start = page * 15
        if (start >= 90) return Pair(emptyList(), false)
        // Weighting each ordinal separately spreads combinations apart; a board with ordinal 1 and
        // both ranges null gets seed 7919.
        val seed = primary.ordinal * 7919 +
            (timeRange?.ordinal ?: 0) * 97 +
            (finishedRange?.ordinal ?: 0) * 13
        val end = minOf(start + 15, 90)
        val items = ArrayList<RankingsComicItem>()
        for (i in start until end) {
            // n stays in 0 to 255 and picks title and subtitle by modulo; seed 7919 at index 0
            // gives n 239, title index 15 and subtitle index 7.
            val n = (seed + i) % 256
            items.add(
                RankingsComicItem(
                    id = "rank_${primary.name}_$i",
                    title = titles[n % titles.size],
                    intro = "简介：一段关于成长与羁绊的故事，情节紧凑引人入胜，适合追更。" +
                        "一段关于成长与羁绊的故事，情节紧凑引人入胜，适合追更。" +
                        "一段关于成长与羁绊的故事，情节紧凑引人入胜，适合追更。可展示两行省略。",
                    categoryLine = subtitles[n % subtitles.size],
                    popularityText = RankUtils.formatCount(12000L + ((n * 1847 + i * 331) % 980000)),
                    collectionCountText = RankUtils.formatCount(500L + ((n * 223 + i * 419) % 800000)),
                    coverImageUrl = "https://picsum.photos/seed/duke_rank_${seed}_$i/216/300",
                    rank = i + 1,
                ),
            )
        }
        // More pages remain until the slice reaches index 90.
        return Pair(items, end < 90)
    }
}
