package app.drama.ui

import java.util.concurrent.ConcurrentHashMap

/**
 * In-memory cache of loaded list pages, keyed by ISO date.
 */
object PageCache {
    /**
     * Concurrent map for writes from different threads; entries are never removed.
     */
    private val cache = ConcurrentHashMap<String, Entry>()

    data class Entry(
        val listItems: List<DramaUiItem>,
        val totalCount: Long,
        val lastLoadedPage: Int,
        val listError: String?,
    )

    fun getEntry(dateIso: String): Entry? = cache[dateIso]

    fun putEntry(dateIso: String, entry: Entry) {
        cache[dateIso] = entry
    }
}
