/*
 * Closed set of blocking-ad results: Failed carries nothing, three cases carry a message, Ready
 * carries a slice, and Blocked adds a request id and minimum watch seconds.
 */
package app.drama.ui

import app.catalog2.ReaderChapterSlice

internal sealed class BlockingAdState {
    data object Failed : BlockingAdState()
    data class GuestLimit(val message: String) : BlockingAdState()
    data class Paywall(val message: String) : BlockingAdState()
    data class ProductNotFound(val message: String) : BlockingAdState()
    data class Ready(val slice: ReaderChapterSlice) : BlockingAdState()
    data class Blocked(
        val slice: ReaderChapterSlice,
        val requestId: String,
        val minWatchSeconds: Int,
    ) : BlockingAdState()
}
