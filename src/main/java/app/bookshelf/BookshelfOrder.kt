/*
 * Maps the integer sort codes 1 to 3 to SortOrder values and back, and gives each order its
 * Chinese display label.
 */
package app.bookshelf

// 书架排序 组件
fun Int.toSortOrder(): SortOrder {
    // Unknown codes such as 0 or 4 become CollectionOrder, so calling getCode on the result
    // returns 1.
    return when (this) {
        1 -> SortOrder.CollectionOrder
        2 -> SortOrder.UpdateTime
        3 -> SortOrder.RecentRead
        else -> SortOrder.CollectionOrder // 默认值
    }
}

// 排序方式的显示文字
fun SortOrder.getLabel(): String {
    return when (this) {
        SortOrder.CollectionOrder -> "收藏顺序"
        SortOrder.UpdateTime -> "更新时间"
        SortOrder.RecentRead -> "最近阅读"
    }
}

fun SortOrder.getCode(): Int {
    return when (this) {
        SortOrder.CollectionOrder -> 1
        SortOrder.UpdateTime -> 2
        SortOrder.RecentRead -> 3
    }
}
