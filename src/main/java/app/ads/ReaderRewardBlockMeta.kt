/*
 * Groups a chapter hint, request id, minimum watch seconds and slice.
 */
package app.ads

import app.catalog2.ReaderChapterSlice

data class ReaderRewardBlockMeta(
    val chapterIdHint: String,
    val requestId: String,
    val minWatchSeconds: Int,
    val slice: ReaderChapterSlice
)
