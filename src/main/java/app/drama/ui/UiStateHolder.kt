/*
 * Keeps app-wide UI state in one singleton. The first groups are Compose snapshot state, so
 * reading them in a composable recomposes it when they change. The cache fields below are plain
 * Ints and Booleans, and writing them triggers no recomposition.
 */
package app.drama.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * 全局 UI 状态保持器
 */
object UiStateHolder {
    // ============ 列表网格状态 ============
    var currentPage by mutableIntStateOf(0)

    /**
     * mutableIntStateOf holds the Int without boxing it.
     */
    var visibleItemIndex by mutableIntStateOf(0)

    // ============ 滚动状态 ============
    var isLoading by mutableStateOf(false)

    var isRefreshing by mutableStateOf(false)

    // ============ 过滤状态 ============
    var filter by mutableStateOf<BookshelfMediaTab>(BookshelfMediaTab.All)

    /**
     * Typed as BookshelfMediaTab like filter, and also starts at All.
     */
    var sortOrder by mutableStateOf<BookshelfMediaTab>(BookshelfMediaTab.All)

    // ============ UI 交互状态 ============
    var isEditing by mutableStateOf(false)

    // ============ 列表缓存 ============
    var lastIndex: Int = 0
    var pendingIndex: Int = 0
    var pageSize: Int = 0
    var itemCount: Int = 0
    var columnCount: Int = 0
    var rowCount: Int = 0
    var spanCount: Int = 0
    var offset: Int = 0
    var height: Int = 0
    var width: Int = 0
    var padding: Int = 0
    var selectedIndex: Int = 0
    var gridIndex: Int = 0
    var gridOffset: Int = 0
    var isGridMode: Boolean = false
}
