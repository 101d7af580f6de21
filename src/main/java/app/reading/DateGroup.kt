package app.reading

/**
 * Reading-history section by the day of the last read: today, yesterday, earlier.
 */
enum class DateGroup {
    Today,
    Yesterday,
    Earlier
}
