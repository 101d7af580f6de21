/*
 * Holds a chapter id hint, request id and minimum watch seconds.
 */
package app.drama.ui

internal data class ReaderBlockingAdState(
    val chapterIdHint: String,
    val requestId: String,
    val minWatchSeconds: Int,
)
