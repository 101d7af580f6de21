package app.model

/** Sort order of the category result list. */
enum class SortType {
    Popularity,
    Favorite,
    New,
}
