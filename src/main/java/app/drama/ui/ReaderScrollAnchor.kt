/*
 * Pairs a row key with a pixel offset to mark a reader scroll position.
 */
package app.drama.ui

data class ReaderScrollAnchor(val rowKey: String, val offsetPx: Int)
