/*
 * Ties an episode to its work's id and title, a fullscreen flag and a video URL.
 */
package app.drama

data class DramaEpisodeDetail(
    val workId: String,
    val workTitle: String,
    val fullscreen: Boolean,
    val episode: DramaEpisode,
    val videoUrl: String
)
