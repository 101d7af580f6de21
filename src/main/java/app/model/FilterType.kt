package app.model

/** Serial-status filter of the category result list. */
enum class FilterType {
    All,
    Serial,
    Finished,
}
