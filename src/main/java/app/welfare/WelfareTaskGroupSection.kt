/*
 * Pairs a section title with its daily task rows.
 */
package app.welfare

internal data class WelfareTaskGroupSection(
    val title: String,
    val rows: List<WelfareDailyTaskRow>,
)
