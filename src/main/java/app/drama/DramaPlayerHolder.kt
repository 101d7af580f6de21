/*
 * Holds at most one preloaded player, keyed by its episode id, until a screen takes it over.
 * playEpisode looks up the trimmed chapter id among the content's episode videos. It skips a
 * missing entry, a blank URL, or an episode that is already loaded; otherwise it releases the old
 * player, builds a new one from the application context and seeks to the saved progress.
 * takeControllers hands the map over only for a matching id and then forgets it, so the caller
 * takes over releasing it.
 */
package app.drama

import android.content.Context

object DramaPlayerHolder {
    private var currentEpisodeId: String? = null
    private var controllers: Map<String, DramaVideoPlayer> = emptyMap()

    fun playEpisode(context: Context, content: RenvaLorContent) {
        val episodeId = content.chapterId.trim()
        val episode = content.episodeVideos.firstOrNull { it.id == episodeId } ?: return
        if (episode.url.isBlank()) return
        if (currentEpisodeId == episodeId && controllers.isNotEmpty()) return

        releaseAll()
        val appContext = context.applicationContext
        val controller = DramaVideoPlayer(appContext, episode.url)
        controller.ensurePlayer()
        val startFraction = content.progressFraction ?: 0f
        if (startFraction > 0f) {
            controller.seekToFraction(startFraction)
        }
        currentEpisodeId = episodeId
        controllers = mapOf(episodeId to controller)
    }

    fun takeControllers(currentEpisodeId: String): Map<String, DramaVideoPlayer> {
        if (this.currentEpisodeId != currentEpisodeId) return emptyMap()
        val map = controllers
        controllers = emptyMap()
        this.currentEpisodeId = null
        return map
    }

    fun releaseAll() {
        controllers.values.forEach { controller ->
            controller.releasePlayer()
        }
        controllers = emptyMap()
        currentEpisodeId = null
    }
}
