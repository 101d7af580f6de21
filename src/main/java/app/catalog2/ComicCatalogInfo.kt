/*
 * Catalog status text and chapter total shown for a comic.
 */
package app.catalog2

data class ComicCatalogInfo(
    val statusLabel: String,
    val totalForDisplay: Int,
)
