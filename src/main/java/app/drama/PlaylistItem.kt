/*
 * A playlist entry is either an episode or an ad. Episode keys take the form "ep:<workId>:<episode
 * id>" and ad keys the form "ad:<slotKey>", so ads that share a slot also share a key.
 */
package app.drama

sealed interface PlaylistItem {
    val key: String

    data class PlaylistEpisode(
        val workId: String,
        val workTitle: String,
        val fullscreen: Boolean,
        val episode: DramaEpisode,
    ) : PlaylistItem {
        override val key: String = "ep:$workId:${episode.id}"
    }

    data class PlaylistAd(
        val slotKey: String,
        val afterEpisodeId: String,
    ) : PlaylistItem {
        override val key: String = "ad:$slotKey"
    }
}
