/*
 * Immutable state of one search tab: results, total, last page, loading flags, keyword.
 */
package app.drama.ui

import app.search2.SearchComicItem

internal data class SearchTabPage(
    val items: List<SearchComicItem> = emptyList(),
    val total: Long = 0L,
    val lastPage: Int = 0,
    val loading: Boolean = false,
    val loadingMore: Boolean = false,
    val keyword: String = "",
    val loaded: Boolean = false,
)
