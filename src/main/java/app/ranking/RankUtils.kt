/*
 * Translates between ranking board types, tab ranges and the string keys the service uses, and
 * converts service items into display cells with formatted counts and fallback values.
 */
package app.ranking

import app.catalog.nonBlankNames
import app.rankings.FinishedRange
import app.rankings.RankBoardItemDto
import app.rankings.RankType
import app.rankings.RankingsComicItem
import app.rankings.TimeRange

object RankUtils {
    fun parseCategory(value: String?): RankType? {
            // Input is trimmed, lowercased and stripped of underscores, so " New_Comic " matches
            // newcomic; null, blank or unknown input yields null.
            val key = value?.trim()?.lowercase()?.replace("_", "").orEmpty()
            return when (key) {
                "boy", "male", "男生", "男生榜" -> RankType.Male
                "girl", "female", "女生", "女生榜" -> RankType.Female
                "new", "newcomic", "新作", "新作榜" -> RankType.New
                "finished", "完结", "完结榜" -> RankType.Finished
                "collect", "favorite", "收藏", "收藏榜" -> RankType.Favorite
                else -> null
            }
        }

    /** 计数：≥ 1 万 → x.x万，否则原样 */
    fun formatCount(count: Long?): String {
        if (count == null) return "--"
        // 12345 becomes 1.2万 while 9999 stays 9999; rounding follows String.format.
        return if (count >= 10000L) {
            "%.1f万".format(count / 10000.0)
        } else {
            count.toString()
        }
    }

    /** rank：榜单内条目序号，1 起（换页不重置）；条目自带正数 rank 时优先。 */
    fun toCell(item: RankBoardItemDto, rank: Int): RankingsComicItem {
        val idText = item.productId?.toString()?.trim().orEmpty()
        // A missing or blank productId falls back to an id built from the item's hashCode.
        val id = idText.ifEmpty { "unknown_${item.hashCode()}" }
        // A blank intro falls back to recommendCopy; if both are empty, the intro is empty.
        val intro = item.intro?.trim().orEmpty().ifBlank { item.recommendCopy?.trim().orEmpty() }
        val subtitle = intro
        return RankingsComicItem(
            id = id,
            title = item.name?.trim().orEmpty(),
            intro = subtitle,
            categoryLine = nonBlankNames(item.categories, item.categoryName).take(2).joinToString(" "),
            popularityText = formatCount(item.readCount),
            collectionCountText = formatCount(item.collectCount),
            coverImageUrl = item.coverUrl?.trim().orEmpty(),
            rank = item.rank?.takeIf { it > 0 } ?: rank,
        )
    }

    /** 二级 Tab 对应的接口时间范围参数（完结榜用完结范围）。 */
    fun tabLabel(
        primary: RankType,
        timeRange: TimeRange?,
        finishedRange: FinishedRange?
    ): String {
        // Finished boards ignore timeRange and default to Recent (d90); every other board ignores
        // finishedRange and defaults to Week (d7).
        if (primary == RankType.Finished) {
            return finishedRangeKey(finishedRange ?: FinishedRange.Recent)
        }
        return timeRangeKey(timeRange ?: TimeRange.Week)
    }

    /**
     * Every key produced here is also accepted by parseCategory, so the two round-trip.
     */
    fun categoryKey(type: RankType): String = when (type) {
        RankType.Male -> "boy"
        RankType.Female -> "girl"
        RankType.New -> "new"
        RankType.Finished -> "finished"
        RankType.Favorite -> "collect"
    }

    fun finishedRangeKey(range: FinishedRange): String = when (range) {
        FinishedRange.Recent -> "d90"
        FinishedRange.All -> "all"
    }

    fun timeRangeKey(range: TimeRange): String = when (range) {
        TimeRange.Week -> "d7"
        TimeRange.Month -> "d30"
        TimeRange.Total -> "all"
    }
}
