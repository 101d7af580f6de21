/*
 * Keeps at most one snapshot of a ranking list's state in process memory, published through a
 * volatile field so any thread sees the latest save or clear.
 */
package app.ranking

import app.rankings.RankType
import app.rankings.RankingsComicItem

/** 排行榜会话缓存（进程内）。 */
object RankCache {
    data class Entry(
        val primary: RankType,
        val subIndex: Int,
        val items: List<RankingsComicItem>,
        val nextPage: Int,
        val hasMore: Boolean,
        val listScrollIndex: Int,
        val listError: String?,
    )

    @Volatile
    var cache: Entry? = null
        private set

    fun clear() {
        cache = null
    }

    fun save(value: Entry) {
        cache = value
    }
}
