/*
 * Holds at most one detail-page snapshot in memory: setCurrent replaces whatever was stored,
 * getForComic hands it back only when the comic id matches, and clear empties the slot. Entry
 * bundles the shown content with the guess list, its next batch index, and the scroll and
 * expansion state needed to restore a page.
 */
package app.catalog2

/**
 * 详情页展示态的内存缓存。
 * 仅缓存当前一部作品的一条快照。
 */
object ComicDetailCache {

    data class AdaptedDramaSnapshot(
        val productId: String,
        val episodes: List<app.drama.DramaEpisode>
    )

    data class Content(
        val workTitle: String,
        val author: String,
        val popularity: String,
        val collection: String,
        val tags: List<String>,
        val coverUrl: String,
        val intro: String,
        val serialOngoing: Boolean,
        val updatedChapterCount: String,
        val chapters: List<app.drama.DramaEpisode>,
        val favorited: Boolean,
        val isSerializing: Int?,
        val adaptDramas: List<AdaptedDramaSnapshot>
    )

    data class Entry(
        val comicId: String,
        val content: Content,
        val guess: List<app.catalog.ProductWork>,
        val guessNextBatchIndex: Int,
        val selectedChapter: Int,
        val introExpanded: Boolean,
        val listScrollIndex: Int,
        val listScrollOffset: Int
    )

    /**
     * Volatile so that a write from one thread is seen by readers on other threads; storing
     * another comic discards the previous snapshot.
     */
    @Volatile
    private var current: Entry? = null

    fun getForComic(comicId: String): Entry? {
        val e = current ?: return null
        return if (e.comicId == comicId) e else null
    }

    fun setCurrent(value: Entry) {
        current = value
    }

    fun clear() {
        current = null
    }
}
