package app.drama.ui

import app.home.HomeTab

/**
 * Home tab load outcome: tabs on success, optional detail on network or business errors, or
 * EmptyMapping.
 */
sealed class LoadResult {
    data class Success(val tabs: List<HomeTab>) : LoadResult()
    data class NetworkError(val detail: String?) : LoadResult()
    data class BizError(val detail: String?) : LoadResult()
    data object EmptyMapping : LoadResult()
}
