/*
 * Caches one parsed discovery-page entry per channel id, paired with the page number it was saved
 * for. getEntry misses on a blank id, an unknown id or a different page number. putEntry ignores
 * blank ids and replaces any earlier entry and page number for that channel.
 */
package app.home

import app.reader.ComicGridItem
import java.util.concurrent.ConcurrentHashMap

/** 发现页数据按 channelId 缓存，仅在页码一致时命中。 */
internal object DiscoveryPageCache {
    private val entries = ConcurrentHashMap<String, Entry>()
    private val pageNums = ConcurrentHashMap<String, Int>()

    /** 已解析的发现页数据。 */
    data class Entry(
        val kingKong: List<DiscoveryKingKongEntry>,
        val comics: List<ComicGridItem>,
        val total: Long,
        val lastLoadedPage: Int,
        val feedModuleId: String?,
        val hasMore: Boolean,
    )

    fun getEntry(channelId: String, currentPageNum: Int): Entry? {
        if (channelId.isBlank()) return null
        val cachedPage = pageNums[channelId] ?: return null
        if (cachedPage != currentPageNum) return null
        return entries[channelId]
    }

    fun putEntry(channelId: String, currentPageNum: Int, entry: Entry) {
        if (channelId.isBlank()) return
        pageNums[channelId] = currentPageNum
        entries[channelId] = entry
    }
}
