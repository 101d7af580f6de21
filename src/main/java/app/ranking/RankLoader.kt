/*
 * Fetches one ranking page from the theme service, builds the request keys via RankUtils, numbers
 * the returned items as cells and reports whether more pages remain.
 */
package app.ranking

import api.ApiCalls
import api.ServiceLocator
import app.rankings.FinishedRange
import app.rankings.RankType
import app.rankings.RankingsComicItem
import app.rankings.TimeRange

/** 榜单分页请求。 */
object RankLoader {
    suspend fun loadPage(
        primary: RankType,
        timeRange: TimeRange?,
        finishedRange: FinishedRange?,
        page: Int,
        pageSize: Int = 15,
    ): Pair<List<RankingsComicItem>, Boolean> {
        val themeKey = RankUtils.categoryKey(primary)
        val tabKey = RankUtils.tabLabel(primary, timeRange, finishedRange)
        val result = ApiCalls.callForNullable {
            ServiceLocator.instance.getThemeService().loadPage(
                theme = themeKey,
                tab = tabKey,
                page = page,
                size = pageSize,
            )
        }
        val (list, total) = result
        // Pages are 1-based here: page 3 with size 15 gives offset 30, so ranks start at 31.
        val offset = (page - 1).coerceAtLeast(0) * pageSize
        val items = list.mapIndexed { index, dto ->
            RankUtils.toCell(dto, rank = index + offset + 1)
        }
        val loaded = offset + items.size
        // With a total of 45, having 45 loaded ends paging; a total of zero or less always reports
        // no more.
        val hasMore = total > 0 && loaded < total
        return Pair(items, hasMore)
    }
}
