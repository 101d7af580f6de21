package app.bookshelf

/**
 * 书架排序方式；编码与文字见 BookshelfOrder.kt（toSortOrder / getCode / getLabel）。
 */
enum class SortOrder {
    CollectionOrder,
    UpdateTime,
    RecentRead
}
