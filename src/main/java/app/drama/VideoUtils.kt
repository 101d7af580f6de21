/*
 * Provides helpers for the player: a display aspect pair from a media3 VideoSize, episode ids
 * around a playlist position, and a sample URL chosen by orientation.
 */
package app.drama

import androidx.media3.common.VideoSize
import kotlin.math.roundToInt

fun computeVideoAspect(videoSize: VideoSize): Pair<Int, Int>? {
    val rotation = videoSize.unappliedRotationDegrees
    val rotated = rotation % 180 != 0
    // A rotation of 90 or 270 degrees swaps the sides, so a 1920 by 1080 frame rotated 90 gives
    // 1080 to 1920.
    val raw = if (rotated) videoSize.height to videoSize.width else videoSize.width to videoSize.height
    if (raw.first <= 0 || raw.second <= 0) return null
    val pixelRatio = if (videoSize.pixelWidthHeightRatio > 0f) videoSize.pixelWidthHeightRatio else 1f
    // Only the width is scaled. A 720 by 576 frame with a pixel ratio of 1.4222 gives 1024 to 576,
    // and a ratio of zero or less counts as 1.
    return (raw.first * pixelRatio).roundToInt().coerceAtLeast(1) to raw.second.coerceAtLeast(1)
}

/**
 * Returns the center's id, then the nearest episode id to its left, then the nearest to its right,
 * skipping non-episode items, with an out-of-range center clamped first.
 */
fun neighborTitles(items: List<PlaylistItem>, centerIndex: Int): List<String> {
    if (items.isEmpty()) return emptyList()
    val center = centerIndex.coerceIn(0, items.lastIndex)
    val titles = mutableListOf<String>()
    episodeIdAt(items, center)?.let { titles += it }
    var left = center - 1
    while (left >= 0) {
        val episodeId = episodeIdAt(items, left)
        if (episodeId != null) {
            titles += episodeId
            break
        }
        left--
    }
    var right = center + 1
    while (right <= items.lastIndex) {
        val episodeId = episodeIdAt(items, right)
        if (episodeId != null) {
            titles += episodeId
            break
        }
        right++
    }
    return titles
}

fun episodeIdAt(items: List<PlaylistItem>, index: Int): String? {
    val item = items.getOrNull(index) as? PlaylistItem.PlaylistEpisode
    return item?.episode?.id
}

fun sampleVideoUrl(fullscreen: Boolean): String {
    return if (fullscreen) {
        "http://video.example/vod/sample-landscape-sd.mp4"
    } else {
        "http://video.example/vod/sample-portrait-sd.mp4"
    }
}
