/*
 * Holds reading state for a chapter screen as plain mutable fields and collections; only viewedIds
 * and progressMap are wrapped for synchronized access.
 */
package app.ads

import androidx.lifecycle.ViewModel
import app.catalog.ProductDetailDto
import java.util.Collections

class ChapterStateViewModel : ViewModel() {
    var currentChapter: ProductDetailDto? = null
    var loaded = false
    var paused = false
    var readCount = 0
    val cachedIds = HashSet<String>()
    val downloaded = HashSet<String>()
    val downloadMap = HashMap<String, Any?>()
    val selectedIds = HashSet<String>()
    val bookmarks = HashSet<String>()
    val viewedIds = Collections.synchronizedSet(mutableSetOf<String>())
    val progressMap = Collections.synchronizedMap(HashMap<String, Any?>())
    val chapterReadCounts = HashMap<String, Int>()
    val pageProgress = HashMap<String, Any?>()
    var pageIndex = 0

    /**
     * A null productType becomes 0, so makeKey(5, null) and makeKey(5, 0) both give "5|0".
     */
    fun makeKey(productId: Long, productType: Long?): String =
        "$productId|${productType ?: 0L}"

    fun recordRead(chapterId: String) {
        // Whitespace-only ids are ignored; any other id raises both its own count and the total
        // readCount by one.
        val id = chapterId.trim()
        if (id.isEmpty()) return
        chapterReadCounts[id] = (chapterReadCounts[id] ?: 0) + 1
        readCount++
    }
}
