/*
 * Loads one playlist and pushes it into the player screen's Compose state, then moves the pager to
 * the loaded episode. run fetches through PlaylistLoader and hands the result to the view model.
 * It then fills the chapter key, flags, progress and player map, and prepares and may seek the
 * selected episode's player. Finally it waits on snapshotFlow until findPageIndex finds the
 * episode in a feed whose size matches the pager. A failed load shows a toast and leaves every
 * state untouched.
 */
package app.drama.ui

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow
import app.common.Toaster
import app.drama.DramaCatalog
import app.drama.RenvaLorContent
import app.drama.DramaVideoPlayer
import app.drama.PlayerPool
import app.drama.PlaylistItem
import app.drama.PlaylistLoader
import app.ads.PlaybackViewModel
import api.ApiCalls
import kotlinx.coroutines.flow.first
import java.util.concurrent.CancellationException

internal class DramaLoadJob(
    private val playlistId: Long,
    private val context: android.content.Context,
    private val loadingCallback: State<(Boolean) -> Unit>,
    private val viewModel: PlaybackViewModel,
    private val playerPool: PlayerPool?,
    private val pagerState: PagerState,
    private val chapterKeyState: MutableState<String>,
    private val loadedState: MutableState<Boolean>,
    private val busyState: MutableState<Boolean>,
    private val progressState: MutableFloatState,
    private val dataMapState: MutableState<Map<String, DramaVideoPlayer>>,
    // The episode the route asked for (drama_player/{workId}?episodeId=); null resumes the work.
    private val episodeIndex: Long? = null,
) {
    suspend fun run() {
        val playlist = try {
            PlaylistLoader.loadPlaylist(playlistId, episodeIndex)
        } catch (e: CancellationException) {
            throw e
        } catch (t: Throwable) {
            Toaster.show(context, ApiCalls.errorMessage(t, "漫剧加载失败"))
            return
        }
        loadingCallback.value.invoke(true)
        viewModel.loadContent(playlist)
        // Without a matching episode the chapter key keeps its previous value.
        playlist.episodes.firstOrNull { it.id == playlist.chapterId }?.let {
            chapterKeyState.value = PlaylistItem.PlaylistEpisode(playlist.productId, playlist.title, playlist.fullscreen, it).key
        }
        loadedState.value = true
        busyState.value = false
        progressState.floatValue = playlist.progressFraction ?: 0f
        // Only the episode video whose id equals chapterId gets a player; with no match, or a null
        // pool, the player map ends up empty.
        playlist.episodeVideos.firstOrNull { it.id == playlist.chapterId }?.let { selected ->
            playerPool?.preparePlayer(selected.id, selected.url, playlist.progressFraction ?: 0f, true)
            dataMapState.value = playerPool?.snapshotPlayers().orEmpty()
        } ?: run {
            dataMapState.value = emptyMap()
        }
        // Seeks only for a positive start position, and only if the pool holds a player under
        // chapterId.
        playlist.startPositionMs?.takeIf { it > 0 }?.let { playerPool?.snapshotPlayers()?.get(playlist.chapterId)?.seekTo(it) }
        // snapshotFlow re-runs findPageIndex whenever Compose state it reads changes, and first
        // suspends until the index is non-negative; for example, with a 5-item feed and the
        // episode at 3, it gives -1 while pageCount is 4 and 3 once pageCount is 5.
        val target = snapshotFlow { findPageIndex(viewModel, pagerState, playlist) }.first(PageIndexCheck())
        if (pagerState.currentPage != target) pagerState.scrollToPage(target)
    }

    companion object {
        private fun findPageIndex(
            viewModel: PlaybackViewModel,
            pagerState: PagerState,
            playlist: RenvaLorContent
        ): Int {
            val feed = DramaCatalog.buildFeed(viewModel.works, viewModel.recentWorks, viewModel.selectedIds)
            val index = feed.indexOfFirst {
                it is PlaylistItem.PlaylistEpisode &&
                    it.workId == playlist.productId &&
                    it.episode.id == playlist.chapterId
            }
            // Matching pageCount to the feed size keeps the index from pointing into a pager that
            // has not yet taken in this feed.
            return if (index >= 0 && pagerState.pageCount == feed.size) index else -1
        }
    }
}
