/*
 * Keeps one paging State per key and channel in a ConcurrentHashMap for the life of the process.
 * put replaces an entry whole, and nothing here removes one.
 */
package feed

import app.home.WaterfallFeedItem
import java.util.concurrent.ConcurrentHashMap

/** 瀑布流频道的列表与分页状态，按 key + channelId 缓存（进程内）。 */
object WaterfallFeedCache {
    private val states = ConcurrentHashMap<String, State>()

    data class State(
        val items: List<WaterfallFeedItem>,
        val cursor: Long,
        val pageNum: Int,
        val title: String?,
        val hasMore: Boolean,
    )

    fun get(key: String, channelId: Int): State? {
        // A blank key neither reads nor writes, so callers with one always start uncached.
        if (key.isBlank()) return null
        return states[cacheKey(key, channelId)]
    }

    fun put(key: String, channelId: Int, state: State) {
        if (key.isBlank()) return
        states[cacheKey(key, channelId)] = state
    }

    /**
     * For example, key "home" with channel 7 gives "home#7".
     */
    private fun cacheKey(key: String, channelId: Int) = "$key#$channelId"
}
