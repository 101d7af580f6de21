/*
 * Holds the display data for one membership product; badgeText may be null.
 */
package app.drama.ui

internal data class MembershipTier(
    val productId: String,
    val label: String,
    val priceYuan: String,
    val originalYuan: String,
    val badgeText: String?
)
