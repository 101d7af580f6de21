/*
 * Binds one DiscoveryKingKongEntry to a callback so a click needs no arguments.
 */
package app.drama.ui

import app.home.DiscoveryKingKongEntry

class RowClickAction(
    private val entry: DiscoveryKingKongEntry,
    private val onClick: (DiscoveryKingKongEntry) -> Unit,
) : () -> Unit {
    override fun invoke() {
        onClick(entry)
    }
}
