package feed

/**
 * Paging state after a page of [pageCount] items (asked in pages of [pageSize]) was merged into a
 * list that held [previousCount] items and now holds [loadedCount], with [total] the known total.
 * Returns whether another page should be asked for, and the total to keep (never below the
 * loaded count).
 */
fun computePaging(
    pageCount: Int,
    pageSize: Int,
    previousCount: Int,
    loadedCount: Int,
    total: Long,
): Pair<Boolean, Long> {
    val resolvedTotal = maxOf(total, loadedCount.toLong())
    // An empty page, or one that added nothing new, ends the list. Otherwise a larger total or a
    // full page means there may be more.
    val grew = loadedCount > previousCount
    val hasMore = pageCount > 0 && grew && (total > loadedCount || pageCount >= pageSize)
    return hasMore to resolvedTotal
}
