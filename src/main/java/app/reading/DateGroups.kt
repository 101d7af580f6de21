/*
 * Splits history items into Today, Yesterday and Earlier buckets in that fixed order, leaving out
 * any bucket with no items.
 */
package app.reading

fun List<HistoryListItem>.groupByDate(): List<Pair<DateGroup, List<HistoryListItem>>> {
    val order = listOf(
        DateGroup.Today,
        DateGroup.Yesterday,
        DateGroup.Earlier
    )
    return order.mapNotNull { group ->
        val groupItems = filter { it.group == group }
        if (groupItems.isEmpty()) null else group to groupItems
    }
}
