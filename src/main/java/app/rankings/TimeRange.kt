package app.rankings

/** Time range of every board except the finished one: 7 days, 30 days, all time. */
enum class TimeRange {
    Week,
    Month,
    Total,
}
