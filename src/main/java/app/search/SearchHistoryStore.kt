/*
 * Holds the search keywords and the selected index in Compose state so that readers see updates.
 * It loads the list from the device service and stops loading after the first successful refresh.
 * currentKeyword is taken from the selection only when two or more keywords exist.
 */
package app.search

import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import api.ApiCalls
import api.ServiceLocator
import java.util.concurrent.CancellationException

/**
 * 搜索关键词状态。
 *
 * SearchHistoryStore 保存加载到的关键词列表、当前选中下标和当前关键词。
 */
internal object SearchHistoryStore {
    private val history = mutableStateOf(listOf<SearchBarKeyword>())
    private val selectedIndex = mutableIntStateOf(0)
    private var saved = false
    private var saving = false
    var currentKeyword: String? = null
        private set
    fun getHistory(): List<SearchBarKeyword> = history.value
    fun getSelectedIndex(): Int = selectedIndex.intValue
    fun hasMultipleKeywords(): Boolean = getHistory().size >= 2

    fun clearCurrentKeyword() {
        currentKeyword = null
    }

    suspend fun refreshHistory() {
        // saving blocks a second call while one is running, and saved stops later calls after a
        // success. A failed call leaves saved false, so the next call tries again.
        if (saved || saving) return
        saving = true
        try {
            val history = ApiCalls.callForData { ServiceLocator.instance.getDeviceService().getSearchKeywords() }
            val normalizedHistory = history.mapNotNull { item ->
                item.keyword.trim().takeIf { it.isNotEmpty() }?.let { keyword -> item.copy(keyword = keyword) }
            }
            setHistory(normalizedHistory)
            setSelectedIndex(0)
            saved = true
        } catch (e: CancellationException) {
            // Cancellation is rethrown. Other failures are swallowed and leave the old list in
            // place.
            throw e
        } catch (_: Exception) {
        } finally {
            saving = false
        }
    }

    fun setSelectedIndex(index: Int) {
        selectedIndex.intValue = index
    }

    fun setHistory(list: List<SearchBarKeyword>) {
        history.value = list
    }

    fun abbreviate(raw: String): String {
        val text = raw.trim()
        // A 15-character keyword becomes its first 12 characters plus "...".
        return if (text.length <= 12) text else text.take(12) + "..."
    }

    fun selectNextKeyword(total: Int) {
        val size = getHistory().size
        // mod keeps the index in range and non-negative. With 3 keywords, total 7 selects 1 and
        // total -1 selects 2, and an empty list selects 0.
        val safeTotal = if (size == 0) 0 else total.mod(size)
        setSelectedIndex(safeTotal)
    }

    fun updateCurrentKeyword() {
        currentKeyword = if (hasMultipleKeywords()) {
            // An out-of-range index or a blank keyword gives null.
            getHistory().getOrNull(getSelectedIndex())?.keyword?.trim()?.takeIf { it.isNotEmpty() }
        } else {
            null
        }
    }
}
