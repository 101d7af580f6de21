package app.model

/**
 * Query values of the category list endpoint: `filter` is the isSerializing code (1 serial,
 * 2 finished; all sends none), `sort` the sort key.
 */
object FilterMapper {
    fun toFilterId(type: FilterType): Int? = when (type) {
        FilterType.All -> null
        FilterType.Serial -> 1
        FilterType.Finished -> 2
    }

    fun toSortKey(type: SortType): String = when (type) {
        SortType.Popularity -> "hot"
        SortType.Favorite -> "collect"
        SortType.New -> "new"
    }
}
