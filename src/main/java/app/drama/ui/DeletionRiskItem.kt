/*
 * Holds one title and detail text pair as an immutable value.
 */
package app.drama.ui

data class DeletionRiskItem(
    val title: String,
    val detail: String,
)
