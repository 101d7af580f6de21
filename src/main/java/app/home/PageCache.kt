/*
 * Keeps one cached result per channel id in memory, returned only when the caller asks for the
 * same page that was last stored.
 */
package app.home

import java.util.concurrent.ConcurrentHashMap

internal object PageCache {
    data class Entry(
        val items: List<AppHomeTabBarBookItem>,
        val total: Long,
        val lastLoadedPage: Int,
        val feedModuleId: String?,
        val hasMore: Boolean
    )

    private val entries = ConcurrentHashMap<String, Entry>()
    private val lastLoadedPages = ConcurrentHashMap<String, Int>()

    @Synchronized
    fun getEntry(channelId: String, page: Int): Entry? {
        if (channelId.isBlank()) return null
        val storedPage = lastLoadedPages[channelId]
        /**
         * e.g. after putEntry("c", 2, e), getEntry("c", 2) returns e but getEntry("c", 1) returns
         * null.
         */
        if (storedPage == null || storedPage != page) return null
        return entries[channelId]
    }

    @Synchronized
    fun putEntry(channelId: String, page: Int, entry: Entry) {
        if (channelId.isBlank()) return
        // Each put replaces the channel's earlier entry and page, so one page per channel is kept.
        lastLoadedPages[channelId] = page
        entries[channelId] = entry
    }
}
