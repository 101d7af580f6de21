package app.rankings

/** Time range of the finished board: recent 90 days or all time. */
enum class FinishedRange {
    Recent,
    All,
}
