/*
 * Immutable value for one grid cell; its link, slot and product fields default to null.
 */
package app.grid

data class MixedGridCell(
    val id: String,
    val title: String,
    val subtitle: String,
    val coverUrl: String,
    val linkType: String? = null,
    val linkTarget: String? = null,
    val slotCode: String? = null,
    val productType: Int? = null,
)
