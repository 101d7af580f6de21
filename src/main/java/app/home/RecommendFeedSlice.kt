/*
 * Result of buildSlice: de-duplicated feed cards, total count and last non-blank module id.
 */
package app.home

internal data class RecommendFeedSlice(
    val items: List<RecommendFeedCard>,
    val total: Long,
    val feedModuleId: String?,
)
