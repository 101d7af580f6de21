package app.drama.ui

import app.reading.DateGroup
import app.reading.HistoryListItem

/** A list entry: either a date-group header or a history row. */
internal sealed interface ListEntry {
    /**
     * Lets one list hold both date headers and history rows.
     */
    data class Header(val group: DateGroup) : ListEntry
    data class Row(val item: HistoryListItem) : ListEntry
}
