/*
 * Result of buildDiscoverySlice: navigation row, de-duplicated comics, total, module id.
 */
package app.home

import app.reader.ComicGridItem

internal data class DiscoveryFeedSlice(
    val kingKong: List<DiscoveryKingKongEntry>,
    val comics: List<ComicGridItem>,
    val total: Long,
    val feedModuleId: String?,
)
