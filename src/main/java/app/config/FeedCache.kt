/*
 * Holds at most one snapshot of a loaded feed list in memory. putEntry replaces the whole snapshot
 * and clearEntry drops it, and nothing is persisted.
 */
package app.config

import app.home.RecommendFeedCard

/** 列表資料的記憶體快取（單筆）。 */
object FeedCache {
    /**
     * Volatile, so a snapshot written on one thread is seen by readers on other threads. Outside
     * code can change it only through putEntry and clearEntry.
     */
    @Volatile var entry: Entry? = null
        private set

    fun clearEntry() {
        entry = null
    }

    fun putEntry(entry: Entry) {
        this.entry = entry
    }

    data class Entry(
        val feedItems: List<RecommendFeedCard>,
        val totalCount: Long,
        val lastLoadedPage: Int,
        val listError: String?,
    )
}
