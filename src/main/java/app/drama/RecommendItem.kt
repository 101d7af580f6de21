package app.drama

/**
 * A playable episode link of a playlist: the episode's chapter id and its video URL.
 */
data class RecommendItem(
    val id: String,
    val url: String,
)
