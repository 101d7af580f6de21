/*
 * Swaps episodes in each work for override episodes with the same id; mergeChapters just forwards
 * to applyOverrides.
 */
package app.ads

import app.drama.DramaEpisodeDetail
import app.drama.DramaWork

fun mergeChapters(base: List<DramaWork>, overrideDetails: List<DramaEpisodeDetail>): List<DramaWork> =
    applyOverrides(base, overrideDetails)

/** 用覆盖详情中同 id 的剧集替换各作品里的剧集 */
fun applyOverrides(base: List<DramaWork>, overrideDetails: List<DramaEpisodeDetail>): List<DramaWork> {
    if (overrideDetails.isEmpty()) return base
    // With duplicate episode ids, associateBy keeps the last override.
    val overrideMap = overrideDetails.associateBy { it.episode.id }
    return base.map { work ->
        val episodes = work.episodes.map { episode ->
            overrideMap[episode.id]?.episode ?: episode
        }
        // An unchanged list keeps the original work instance rather than copying it.
        if (episodes == work.episodes) work else work.copy(episodes = episodes)
    }
}
