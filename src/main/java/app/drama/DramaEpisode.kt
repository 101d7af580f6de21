/*
 * Holds one episode's identity, position, texts, lock state and playback metadata.
 */
package app.drama

data class DramaEpisode(
    val id: String,
    val index: Int,
    val chapterName: String,
    val authorStatement: String,
    val locked: Boolean = false,
    val coverUrl: String = "",
    val durationSec: Int = 0,
    val playUrl: String = "",
)
