/*
 * Waits 320 ms, then delegates to buildEpisodeNavigation for the requested work and episode.
 */
package app.drama

import kotlinx.coroutines.delay

object DramaEpisodeLoader {
    suspend fun fetchEpisodes(
        list: List<DramaWork>,
        workId: String,
        episodeId: String
    ): DramaEpisodeAround {
        delay(320L); return buildEpisodeNavigation(list, workId, episodeId)
    }
}
