package app.bookshelf

// 书架排序 组件
fun Int.toSortOrder(): CachedData {
    // Unknown codes, such as 0 or negatives, fall back to collection order.
    return when (this) {
        1 -> CachedData.CollectionOrder
        2 -> CachedData.UpdateTime
        3 -> CachedData.RecentRead
        else -> CachedData.CollectionOrder // 默认值
    }
}

// 排序方式的显示文字
fun CachedData.getLabel(): String {
    return when (this) {
        CachedData.CollectionOrder -> "收藏顺序"
        CachedData.UpdateTime -> "更新时间"
        CachedData.RecentRead -> "最近阅读"
    }
}

/**
 * Inverse of toSortOrder; keep both code tables in step.
 */
fun CachedData.getCode(): Int {
    return when (this) {
        CachedData.CollectionOrder -> 1
        CachedData.UpdateTime -> 2
        CachedData.RecentRead -> 3
    }
}
