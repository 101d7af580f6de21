/*
 * Caches episode details and returns an episode with its neighbours from a flattened list of
 * works. loadDetail answers from the cache via buildAround when the id is marked cached. Otherwise
 * it joins an in-flight request or starts one through DramaEpisodeLoader and caches every returned
 * detail. refreshDetail clears the mark so the next load refetches, and pendingRequests
 * deduplicates concurrent fetches.
 */
package app.drama

import app.common.Logger
import kotlinx.coroutines.CompletableDeferred

class DramaEpisodeRepository {
    private val detailCache = linkedMapOf<String, DramaEpisodeDetail>()
    private val cachedIds = linkedSetOf<String>()
    private val pendingRequests = mutableMapOf<String, CompletableDeferred<DramaEpisodeAround>>()

    companion object

    fun isCached(episodeId: String): Boolean = episodeId in cachedIds

    fun buildAround(
        list: List<DramaWork>,
        workId: String,
        episodeId: String
    ): DramaEpisodeAround {
        // Episodes of all works in list order, so neighbours can cross work boundaries.
        val flatEpisodes = list.flatMap { work -> work.episodes.map { episode -> work to episode } }
        val index = flatEpisodes.indexOfFirst { (work, episode) ->
            work.id == workId && episode.id == episodeId
        }
        val current = detailCache[episodeId]
            ?: flatEpisodes.getOrNull(index)?.let { (work, episode) ->
                toEpisodeItem(work, episode)
            }
            ?: error("缺少剧集详情 episodeId=$episodeId")
        val previous = flatEpisodes.getOrNull(index - 1)?.second?.id?.let { detailCache[it] }
        // Without the index check, a missing episode (index -1) would take the first flat episode
        // as next; previous needs no check because getOrNull(-2) is null.
        val next = if (index < 0) null else flatEpisodes.getOrNull(index + 1)?.second?.id?.let { detailCache[it] }
        return DramaEpisodeAround(previous, current, next)
    }

    suspend fun loadDetail(
        list: List<DramaWork>,
        workId: String,
        episodeId: String
    ): DramaEpisodeAround {
        if (episodeId in cachedIds) {
            Logger.helper.log("DramaEpisodeDetail", "使用缓存 episodeId=$episodeId")
            return buildAround(list, workId, episodeId)
        }
        // Join a request for the same episode that is already running
        pendingRequests[episodeId]?.let {
            return it.await()
        }

        val deferred = CompletableDeferred<DramaEpisodeAround>()
        pendingRequests[episodeId] = deferred
        return try {
            Logger.helper.log("DramaEpisodeDetail", "请求剧集详情 workId=$workId episodeId=$episodeId")
            val around = DramaEpisodeLoader.fetchEpisodes(list, workId, episodeId)

            // Keyed by each detail's own episode id, so neighbours fetched alongside become cache
            // hits later.
            listOfNotNull(around.previous, around.current, around.next).forEach { detail ->
                detailCache[detail.episode.id] = detail
                cachedIds.add(detail.episode.id)
            }

            deferred.complete(around)
            around
        } catch (e: Throwable) {
            // Callers awaiting this deferred receive the same failure instead of waiting forever.
            deferred.completeExceptionally(e)
            throw e
        } finally {
            pendingRequests.remove(episodeId)
        }
    }

    suspend fun refreshDetail(
        list: List<DramaWork>,
        workId: String,
        episodeId: String
    ): DramaEpisodeAround {
        // Lets any running fetch settle and ignores its failure before reloading.
        runCatching { pendingRequests[episodeId]?.await() }
        // Only the mark is removed; the old detail stays in detailCache until a successful reload
        // overwrites it.
        cachedIds.remove(episodeId)
        Logger.helper.log("DramaEpisodeDetail", "刷新剧集详情 workId=$workId episodeId=$episodeId")
        return loadDetail(list, workId, episodeId)
    }

    fun snapshotCache(): Map<String, DramaEpisodeDetail> = detailCache.toMap()
}
