package app.reader

/**
 * One ad slot of a chapter (from [ChapterAd]). For a chapter whose content is blocked, [id] is the
 * reward request id and [minWatchSeconds] how long the reward video must be watched to unlock it.
 */
data class AdSlot(
    val id: String,
    val label: String?,
    val width: Int,
    val height: Int,
    val minWatchSeconds: Int,
)
