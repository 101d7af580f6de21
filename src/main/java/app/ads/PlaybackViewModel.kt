/*
 * A view model that holds the Compose state for a drama playback screen. This state covers the
 * loaded works and their episodes, per-episode details in progressMap, the reward prompt and a
 * player pool that is created lazily. Content enters through loadContent, which resets and then
 * applies, or through applyContent directly. applyContent merges the work into works, folds
 * episode details into progressMap, records the following work and decides the reward block.
 * fetchEpisode and refreshEpisode load details in viewModelScope and use pendingRequests to skip a
 * request whose key is already in flight. Progress reports go through PlaybackTracker to
 * ProgressReporter, but only after applyContent has set loggedIn.
 */
package app.ads

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.account.UserSession

import app.drama.mergeEpisodes
import app.drama.toEpisodeMap
import app.drama.toFollowingWork
import app.drama.DramaEpisode
import app.drama.DramaEpisodeDetail
import app.drama.DramaEpisodeRepository
import app.drama.RenvaLorContent
import app.drama.DramaRewardBlock
import app.drama.DramaWork
import app.drama.PlaybackTracker
import app.drama.PlaylistAdInsert
import app.drama.PlayerPool
import app.drama.PlaylistLoader
import app.drama.ProgressReporter

import kotlinx.coroutines.launch

class PlaybackViewModel : ViewModel() {
    var works by mutableStateOf<List<DramaWork>>(emptyList())
    /**
     * Insertion-ordered set of every nonblank chapter id that applyContent has seen; only reset
     * clears it.
     */
    val seenIds: MutableSet<String> = LinkedHashSet()
    var selectedIds by mutableStateOf<Set<String>>(emptySet())
    var recentWorks by mutableStateOf<List<PlaylistAdInsert>>(emptyList())
    var toastMessage by mutableStateOf<String?>(null)
    var errorMessage by mutableStateOf<String?>(null)
    /**
     * Maps each chapter id to the progressFraction that came with its content.
     */
    val durations: MutableMap<String, Float> = LinkedHashMap()
    var index = -1
    var duration = 0
    var position = 0
    var loadedCount by mutableIntStateOf(0)
    var loading by mutableStateOf(true)
    var busy by mutableStateOf(false)
    var pending = false
    var pageUrl by mutableStateOf<String?>(null)
    var progress by mutableFloatStateOf(0f)
    var visible by mutableStateOf(false)
    var episodeId: String? = null
    var loggedIn = false
    var dialogVisible by mutableStateOf(false)
    var paidContent by mutableStateOf(false)
    var landscape by mutableStateOf(false)
    var restored = false
    var menuVisible by mutableStateOf(false)
    var inputText by mutableStateOf("")
    var selectedWorkId by mutableStateOf<String?>(null)
    var progressMap by mutableStateOf<Map<String, DramaEpisodeDetail>>(emptyMap())
    var rewardLoading by mutableStateOf(false)
    var autoNext = false
    var seekIndex = -1
    var seekPosition: Int? = null
    var rewardBlock by mutableStateOf<DramaRewardBlock?>(null)
    var muted = false

    var pendingRewardId by mutableStateOf<String?>(null)
    var rewardWorkId: String? = null
    var rewardEpisodeId: String? = null

    /** Reward prompt the user closed; it is not shown again for the same episode. */
    private var dismissedRewardId: String? = null

    /**
     * Created on first use by getOrCreatePlayer, released by reset and onCleared.
     */
    private var player: PlayerPool? = null
    val cache = DramaEpisodeRepository()

    /**
     * Holds keys of loads in flight: a bare episode id for fetches and "refresh:" plus the id for
     * refreshes. A fetch and a refresh of the same episode can therefore overlap, but two of the
     * same kind cannot.
     */
    private val pendingRequests = mutableSetOf<String>()
    private val store = PlaybackTracker()

    /**
     * Builds the pool from the application context rather than the passed one, which may be an
     * activity that the view model outlives.
     */
    fun getOrCreatePlayer(context: Context): PlayerPool =
        player ?: PlayerPool(context.applicationContext).also { player = it }

    /**
     * Releases the pooled players but keeps the pool object. loggedIn, landscape, muted, restored,
     * duration, position and pending keep their values, and index becomes 0 rather than its
     * initial -1.
     */
    fun reset() {
        player?.releaseAll()
        works = emptyList()
        seenIds.clear()
        selectedIds = emptySet()
        recentWorks = emptyList()
        toastMessage = null
        errorMessage = null
        index = 0
        durations.clear()
        progress = 0f
        loadedCount = 0
        loading = true
        busy = false
        pageUrl = null
        dialogVisible = false
        visible = false
        inputText = ""
        menuVisible = false
        selectedWorkId = null
        progressMap = emptyMap()
        rewardWorkId = null
        rewardEpisodeId = null
        rewardBlock = null
        dismissedRewardId = null
        pendingRewardId = null
        rewardLoading = false
        autoNext = false
        seekIndex = -1
        seekPosition = null
        episodeId = null
        paidContent = false
        pendingRequests.clear()
    }

    /**
     * A blank chapter id is ignored outright, so the current state survives.
     */
    fun loadContent(content: RenvaLorContent) {
        if (content.chapterId.isBlank()) return
        reset()
        applyContent(content)
    }

    fun applyContent(content: RenvaLorContent) {
        // Setting this flag is what lets reportEpisodeProgress and reportPlayback send anything.
        loggedIn = true
        // favorited being null counts as not paid; only an explicit true sets the flag.
        paidContent = content.favorited == true
        if (!content.chapterId.isBlank()) {
            seenIds.add(content.chapterId)
        }
        val contentDuration = content.progressFraction
        if (contentDuration != null) {
            durations[content.chapterId] = contentDuration
            progress = contentDuration
        }

        val work = content.toFollowingWork()
        val workIndex = works.indexOfFirst { it.id == work.id }
        // A work not yet loaded is appended only when it brings at least one episode.
        if (workIndex < 0) {
            works = if (work.episodes.isEmpty()) works else works + work
        } else {
            val existing = works[workIndex]
            // Merges existing and incoming episodes, then patches only the current chapter: its
            // locked flag comes from the content, and its playUrl takes the content's video URL
            // unless that is blank.
            val episodes = mergeEpisodes(existing.episodes, work.episodes).map { episode ->
                if (episode.id == content.chapterId) {
                    val locked = content.locked
                    val url = content.videoUrl.ifBlank { episode.playUrl }
                    episode.copy(playUrl = url, locked = locked)
                } else {
                    episode
                }
            }
            val updated = works.toMutableList()
            // Incoming text and list fields win unless blank or empty, originalComic wins unless
            // null, and fullscreen and isAi always come from the incoming work.
            updated[workIndex] = existing.copy(
                title = work.title.ifBlank { existing.title },
                episodes = episodes.ifEmpty { existing.episodes },
                fullscreen = work.fullscreen,
                isAi = work.isAi,
                coverUrl = work.coverUrl.ifBlank { existing.coverUrl },
                tags = work.tags.ifEmpty { existing.tags },
                intro = work.intro.ifBlank { existing.intro },
                originalComic = work.originalComic ?: existing.originalComic,
            )
            works = updated
        }

        mergeProgress(content.toEpisodeMap())
        episodeId = content.chapterId
        saveProgress(content.followingWork, content.followingVideoUrl)

        // The reward logic uses the trimmed id. A fresh reward ad builds a new block, with
        // minWatchSeconds 0 raised to 1. Without one, an existing block is kept only if it belongs
        // to a different episode. A chapter the user dismissed gets null either way.
        val chapterId = content.chapterId.trim()
        val reward = content.rewardAd
        val dismissed = chapterId.isNotEmpty() && chapterId == dismissedRewardId
        rewardBlock = if (!dismissed && reward != null && chapterId.isNotEmpty()) {
            DramaRewardBlock(chapterId, reward.requestId, reward.minWatchSeconds.coerceAtLeast(1))
        } else if (!dismissed && rewardBlock?.episodeId != chapterId) {
            rewardBlock
        } else {
            null
        }
    }

    /**
     * Remembers the block's episode, or rewardEpisodeId when no block is shown, so applyContent
     * will not rebuild a block for it. Only the latest dismissed id is kept.
     */
    fun dismissReward() {
        val id = rewardBlock?.episodeId ?: rewardEpisodeId
        if (!id.isNullOrBlank()) {
            dismissedRewardId = id
        }
        rewardBlock = null
    }

    /**
     * Returns without change for an unknown work, a blank episode id or an episode already in the
     * work.
     */
    fun appendEpisode(workId: String, episode: DramaEpisode) {
        val workIndex = works.indexOfFirst { it.id == workId }
        if (workIndex < 0 || episode.id.isBlank()) return
        val work = works[workIndex]
        if (work.episodes.any { it.id == episode.id }) return
        val updated = works.toMutableList()
        updated[workIndex] = work.copy(episodes = mergeEpisodes(work.episodes, listOf(episode)))
        works = updated
    }

    fun reportEpisodeProgress(
        context: Context,
        workId: Long?,
        chapterId: Long?,
        episodeIndex: Int,
        positionSecOf: (Long) -> Int,
        durationSecOf: (Long) -> Int,
    ) {
        // loggedIn only marks that content was applied; the tracker receives the real session
        // state from UserSession. A null result from the tracker means nothing is reported.
        if (!loggedIn) return
        store.update(
            workId,
            chapterId,
            episodeIndex,
            UserSession.isLoggedIn(context),
            positionSecOf,
            durationSecOf
        )?.let { ProgressReporter.report(it) }
    }

    fun reportPlayback(
        context: Context,
        completed: Boolean,
        positionSecOf: (Long) -> Int,
        durationSecOf: (Long) -> Int,
    ) {
        // Same gate as reportEpisodeProgress; tick returns a report only when the tracker has one
        // to send.
        if (!loggedIn) return
        store.tick(UserSession.isLoggedIn(context), completed, positionSecOf, durationSecOf)
            ?.let { ProgressReporter.report(it) }
    }

    fun fetchEpisode(workId: String, episodeId: String) {
        // A cached episode just republishes the cache snapshot, with no load.
        if (cache.isCached(episodeId)) {
            progressMap = cache.snapshotCache()
            return
        }
        if (!pendingRequests.add(episodeId)) return
        // The loader sees works as it was at call time. The appended work is added only if no work
        // with its id arrived in the meantime.
        val current = works
        viewModelScope.launch {
            try {
                val result = cache.loadDetail(current, workId, episodeId)
                progressMap = cache.snapshotCache()
                val appended = result.appendedWork ?: return@launch
                if (works.none { it.id == appended.id }) {
                    works = works + appended
                }
            } finally {
                // Runs on success and failure, so a failed load does not block later fetches of
                // this episode.
                pendingRequests.remove(episodeId)
            }
        }
    }

    fun refreshEpisode(workId: String, episodeId: String) {
        if (workId.isBlank() || episodeId.isBlank()) return
        if (!pendingRequests.add("refresh:$episodeId")) return
        // Signed-in refreshes need numeric ids and reload the whole playlist. Guests refresh
        // through the repository instead.
        if (loggedIn) {
            val wid = workId.toLongOrNull()
            val cid = episodeId.toLongOrNull()
            if (wid != null && cid != null) {
                viewModelScope.launch {
                    try {
                        val content = PlaylistLoader.loadPlaylist(wid, cid, prefetch = true)
                        // Drops the pooled players for both the requested and the returned chapter
                        // ids before the new content is applied.
                        player?.release(episodeId)
                        player?.release(content.chapterId)
                        applyContent(content)
                    } catch (ignored: Throwable) {
                        // A failed refresh keeps the current state.
                    } finally {
                        pendingRequests.remove("refresh:$episodeId")
                    }
                }
                return
            }
            // Non-numeric ids end the refresh at once, so the key is released here because no
            // coroutine will do it.
            pendingRequests.remove("refresh:$episodeId")
            return
        }
        val current = works
        viewModelScope.launch {
            try {
                val result = cache.refreshDetail(current, workId, episodeId)
                progressMap = cache.snapshotCache()
                // Merges whichever of the previous, current and next chapters the refresh
                // returned; missing ones are skipped by listOfNotNull.
                works = mergeChapters(
                    works,
                    listOfNotNull(
                        result.previous,
                        result.current,
                        result.next
                    )
                )
                val merged = result.appendedWork
                if (merged != null && works.none { it.id == merged.id }) {
                    works = works + merged
                }
            } finally {
                pendingRequests.remove("refresh:$episodeId")
            }
        }
    }

    /**
     * An incoming entry replaces a cached one only when the cached entry is absent or has the same
     * workId. For example, an episode "7" cached under work "A" is not overwritten by a detail for
     * work "B". All other cached entries are kept.
     */
    private fun mergeProgress(episodes: Map<String, DramaEpisodeDetail>) {
        if (episodes.isEmpty()) return

        val previous = progressMap
        val merged = buildMap {
            episodes.forEach { (episodeId, episode) ->
                val cached = previous[episodeId]
                if (cached == null || cached.workId == episode.workId) {
                    this[episodeId] = episode
                }
            }
        }

        progressMap = previous + merged
    }

    /**
     * Takes the last episode of the following work. A nonblank trimmed string goes into that
     * episode's detail as videoUrl.
     */
    private fun saveProgress(follow: DramaWork?, positionSeconds: String) {
        val work = follow ?: return
        val episode = work.episodes.lastOrNull() ?: return
        if (work.id.isBlank() || episode.id.isBlank()) return

        val seconds = positionSeconds.trim()
        if (seconds.isNotEmpty()) {
            mergeProgress(
                mapOf(
                    episode.id to DramaEpisodeDetail(
                        workId = work.id,
                        workTitle = work.title,
                        fullscreen = work.fullscreen,
                        episode = episode,
                        videoUrl = seconds,
                    )
                )
            )
        }

        // The following work is appended only when no loaded work already holds that episode id.
        if (works.any { existing -> existing.episodes.any { current -> current.id == episode.id } }) {
            return
        }

        works = works + work
    }

    /**
     * Clears the reference after release, so a later getOrCreatePlayer call would build a new
     * pool.
     */
    override fun onCleared() {
        player?.releaseAll()
        player = null
    }
}
