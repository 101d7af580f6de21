/*
 * Plays a vertically paged feed of drama episodes and ad slots. The feed is rebuilt on each
 * recomposition from the view model's works, recentWorks and selectedIds. Content is loaded once
 * per view model from one of three sources: content handed over by DramaContentCache, a numeric
 * work id, or a built-in sample. A snapshotFlow over the settled page then decides which pooled
 * player plays, starts progress records and fetches episode details. Two ticking effects drive the
 * progress bar and per-second bookkeeping, while lifecycle and picture-in-picture effects pause
 * and resume the current player. selectEpisodePage is shared by the episode sheet and the
 * pending-episode collector, and moves the pager in one place.
 */
package app.drama.ui

import ad.nativeview.NativeAdRenderer2
import ad.nativeview.RewardAdManager
import android.app.Activity
import android.app.AppOpsManager
import android.content.Context
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.VerticalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.app.PictureInPictureModeChangedInfo
import androidx.core.util.Consumer
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import api.ApiCalls
import app.ads.NativeAdSlotViewModel
import app.ads.NativeAdState
import app.ads.PlaybackViewModel
import app.catalog2.ChapterLoader
import app.common.PictureInPicture
import app.common.Toaster
import app.common.findActivity
import app.drama.DramaCatalog
import app.drama.DramaContentCache
import app.drama.DramaPlaybackState
import app.drama.DramaPlayerHolder
import app.drama.DramaVideoPlayer
import app.drama.PipController
import app.drama.PlayerPool
import app.drama.PlaylistAdInsert
import app.drama.PlaylistItem
import app.drama.neighborTitles
import app.navigation.AppRoutes
import com.fendetra.view.R
import com.fendetra.view.drama.DramaVideoTextureView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/** 倍速依次切换的档位 */
private val dramaSpeeds = listOf(1f, 1.25f, 1.5f, 2f, 0.75f)

/** Seconds between two progress reports of the playing episode. */
private const val REPORT_INTERVAL_SEC = 10

/**
 * 漫剧播放页 `drama_player/{workId}?episodeId=`：竖向翻页的剧集列表，当前页由 ExoPlayer 播放，
 * 相邻剧集预加载；支持倍速、选集、收藏、跳转原著漫画、画中画与看激励视频解锁。
 *
 * 内容来源依次为：[DramaContentCache] 中由 DramaNavigator 预先加载的内容、按数字作品 id 加载的
 * playlist（[DramaLoadJob]）、[DramaCatalog] 的内置样例作品（如 `drama_preview`）。
 */
@Composable
fun DramaPlayerPage(
    navController: NavController,
    dramaId: String,
    episodeNo: String,
    nativeAdSlotViewModel: NativeAdSlotViewModel,
    playbackViewModel: PlaybackViewModel,
) {
    val viewModel = playbackViewModel
    val context = LocalContext.current
    // The activity can be null; the reward-unlock, feed-ad and picture-in-picture paths all check
    // it before use.
    val activity = context.findActivity()
    val scope = rememberCoroutineScope()
    // Set only when the current ViewModelStoreOwner is a NavBackStackEntry; when it is null,
    // pending episodes from saved state are not listened to.
    val entry = LocalViewModelStoreOwner.current as? NavBackStackEntry
    // Remembered per view model, so one pool serves the page across recompositions.
    val playerPool = remember(viewModel) { viewModel.getOrCreatePlayer(context) }

    // Closed or failed ad slots have their keys appended to selectedIds, and watch-time ad inserts
    // are appended to recentWorks, so either change yields a new feed here.
    val items = DramaCatalog.buildFeed(viewModel.works, viewModel.recentWorks, viewModel.selectedIds)
    // The pager's page count, snapshotFlows and long-running effects read the feed through this
    // state, so they see the latest list and not the one captured when they started.
    val itemsState = rememberUpdatedState(items)
    // The page count reads state, so the pager grows and shrinks with the feed.
    val pagerState = rememberPagerState { itemsState.value.size }

    // Maps episode id to player; replacing this value makes pages rebind to the pool's current
    // players.
    val players = remember { mutableStateOf(playerPool.snapshotPlayers()) }
    val chapterKey = remember { mutableStateOf("") }
    val loaded = remember { mutableStateOf(false) }
    val busy = remember { mutableStateOf(false) }
    val progress = remember { mutableFloatStateOf(0f) }
    val playing = remember { mutableStateOf(true) }
    val durationMs = remember { mutableLongStateOf(0L) }
    val sheetVisible = remember { mutableStateOf(false) }
    val speed = remember { mutableStateOf(1f) }
    val switching = remember { mutableStateOf(false) }
    val completed = remember { mutableStateOf(false) }
    // A one-element array rather than Compose state, so writing it (selectEpisodePage sets
    // touched[0]) never triggers recomposition.
    val touched = remember { BooleanArray(1) }
    val unlocking = remember { mutableStateOf(false) }
    val favoriting = remember { mutableStateOf(false) }
    val pipEnabled = remember { mutableStateOf(PipController.isEnabled()) }
    // rememberUpdatedState keeps DramaLoadJob's callback pointing at the current view model; a
    // successful load clears the loading flag.
    val onLoaded = rememberUpdatedState<(Boolean) -> Unit> { ok -> viewModel.loading = !ok }
    // Runs after every episode pick made through selectEpisodePage and hides the view model's
    // menu.
    val onEpisodeSelected = rememberUpdatedState<() -> Unit> { viewModel.menuVisible = false }

    // Uses settledPage, so the title and side buttons change only once a swipe settles; an ad page
    // gives null and hides them.
    val currentItem = items.getOrNull(pagerState.settledPage) as? PlaylistItem.PlaylistEpisode
    val currentPlayer = currentItem?.let { players.value[it.episode.id] }

    // Position and duration in seconds of an episode's player, looked up by its chapter id.
    val positionSecOf: (Long) -> Int = { id -> playerPool.snapshotPlayers()[id.toString()]?.getPositionSeconds() ?: 0 }
    // Integer division truncates: a 95 500 ms duration reports 95 seconds.
    val durationSecOf: (Long) -> Int = { id -> (playerPool.snapshotPlayers()[id.toString()]?.durationMs ?: 0) / 1000 }

    // ---- first load ----
    LaunchedEffect(dramaId) {
        // The view model outlives recompositions and configuration changes, so content loads once.
        if (viewModel.restored) {
            // After recreation the work list already lives in the view model, so the page only
            // marks itself loaded when that list is non-empty.
            loaded.value = viewModel.works.isNotEmpty()
            return@LaunchedEffect
        }
        // Set before any loading, so every later run of this effect, even one for a new dramaId,
        // takes the early return above.
        viewModel.restored = true
        // Content from DramaContentCache for this id is checked first, ahead of the numeric-id and
        // built-in paths.
        val pending = DramaContentCache.takePendingContent(dramaId)
        when {
            pending != null -> {
                viewModel.loadContent(pending)
                // The controller DramaNavigator started while loading is adopted, so playback goes on.
                DramaPlayerHolder.takeControllers(pending.chapterId).forEach { (id, controller) ->
                    playerPool.putPlayer(id, controller)
                }
                // Publishes the pool after adopting the controllers, so the target page binds the
                // player that is already running.
                players.value = playerPool.snapshotPlayers()
                viewModel.loading = false
                loaded.value = true
                // Re-evaluated whenever the feed or page count changes; it stays -1 until the
                // pending episode is in the feed and the pager's page count covers its index, and
                // first suspends until PageIndexCheck accepts a value.
                val target = snapshotFlow {
                    val index = itemsState.value.indexOfFirst {
                        it is PlaylistItem.PlaylistEpisode && it.workId == pending.productId && it.episode.id == pending.chapterId
                    }
                    if (index >= 0 && pagerState.pageCount > index) index else -1
                }.first(PageIndexCheck())
                // scrollToPage jumps without animation, and only when the pager is not already on
                // the target.
                if (pagerState.currentPage != target) pagerState.scrollToPage(target)
            }

            // A numeric id loads the work's playlist through DramaLoadJob, which suspends until
            // done; episodeNo becomes null when it is not numeric.
            dramaId.toLongOrNull() != null -> {
                DramaLoadJob(
                    dramaId.toLong(), context, onLoaded, viewModel, playerPool, pagerState,
                    chapterKey, loaded, busy, progress, players, episodeNo.toLongOrNull(),
                ).run()
                // The message is shown only while the feed is empty (see the branch that follows
                // the pager).
                if (!loaded.value) viewModel.errorMessage = "漫剧加载失败"
            }

            else -> {
                // Built-in sample works such as drama_preview.
                viewModel.works = listOf(DramaCatalog.loadWork(dramaId))
                viewModel.loading = false
                loaded.value = true
                val target = snapshotFlow {
                    // The index comes from DramaCatalog, and the page-count check keeps it at -1
                    // until the pager has that many pages.
                    val index = DramaCatalog.findEpisodeIndex(itemsState.value, dramaId, episodeNo)
                    if (pagerState.pageCount > index) index else -1
                }.first(PageIndexCheck())
                if (pagerState.currentPage != target) pagerState.scrollToPage(target)
            }
        }
    }

    // ---- the settled page: players, details, progress records ----
    val lastEpisode = remember { mutableStateOf<String?>(null) }
    // Any change to the settled page, the feed or viewModel.progressMap reruns the body below.
    // Only the first block is guarded by lastEpisode; player sync and callbacks run every time.
    LaunchedEffect(viewModel, playerPool) {
        snapshotFlow { Triple(pagerState.settledPage, itemsState.value, viewModel.progressMap) }
            .collect { (page, feed, details) ->
                val item = feed.getOrNull(page) as? PlaylistItem.PlaylistEpisode
                // On an ad page or past the feed's end, no player is asked to play.
                if (item == null) {
                    playerPool.snapshotPlayers().values.forEach { it.setPlayRequested(false) }
                    return@collect
                }
                val episodeId = item.episode.id
                // Per-episode setup runs once per episode change. Without this guard, every feed
                // or progress update would start a new progress record and refetch.
                if (lastEpisode.value != episodeId) {
                    lastEpisode.value = episodeId
                    completed.value = false
                    viewModel.selectedWorkId = item.workId
                    viewModel.episodeId = episodeId
                    viewModel.rewardWorkId = item.workId
                    viewModel.rewardEpisodeId = episodeId
                    DramaPlaybackState.setEpisode(episodeId)
                    // Starts a new progress record; the previous episode's record is flushed first.
                    val startSec = ((viewModel.durations[episodeId] ?: 0f) * item.episode.durationSec).toInt()
                    viewModel.reportEpisodeProgress(
                        context, item.workId.toLongOrNull(), episodeId.toLongOrNull(), startSec, positionSecOf, durationSecOf,
                    )
                    // An episode whose own playlist was not fetched yet is loaded now: that brings its
                    // play URL or unlock, and the episode after it.
                    if (viewModel.loggedIn) {
                        if (episodeId !in viewModel.seenIds) viewModel.refreshEpisode(item.workId, episodeId)
                    } else {
                        viewModel.fetchEpisode(item.workId, episodeId)
                    }
                }
                // A non-blank videoUrl from the progress details wins; otherwise the first
                // matching episode's playUrl across all works is used, and an unknown id yields an
                // empty string.
                val urlOf: (String) -> String = { id ->
                    details[id]?.videoUrl?.takeIf { it.isNotBlank() }
                        ?: viewModel.works.firstNotNullOfOrNull { work -> work.episodes.firstOrNull { it.id == id } }?.playUrl.orEmpty()
                }
                // The pool gets the neighbouring titles of the settled page, the URL resolver and
                // each id's stored value (0 when none).
                playerPool.syncPlayers(neighborTitles(feed, page), urlOf) { id -> viewModel.durations[id] ?: 0f }
                val snapshot = playerPool.snapshotPlayers()
                // Exactly one player, the current episode's, may be asked to play, and only while
                // the user has not paused.
                snapshot.forEach { (id, player) ->
                    val isCurrent = id == episodeId
                    player.setPlayRequested(isCurrent && playing.value)
                    if (isCurrent) {
                        // The chosen speed is reapplied on every settled change, so a new episode
                        // keeps the speed picked earlier.
                        player.setPlaybackSpeed(speed.value)
                        // On completion the page marks the episode done, sends a final report and
                        // animates to the next page when there is one. The page is read at
                        // completion time.
                        player.onCompleted = {
                            completed.value = true
                            viewModel.reportPlayback(context, true, positionSecOf, durationSecOf)
                            // Plays on into the next page when there is one.
                            val next = pagerState.settledPage + 1
                            if (next < pagerState.pageCount) scope.launch { pagerState.animateScrollToPage(next) }
                        }
                    } else {
                        // Neighbour players lose the callback, so a preloaded episode finishing
                        // off-screen cannot advance the pager.
                        player.onCompleted = null
                    }
                }
                // Publishing the snapshot recomposes pages so each binds its pool player.
                players.value = snapshot
            }
    }

    // ---- ticking: progress bar, periodic reports, feed ad slots, PiP eligibility ----
    LaunchedEffect(currentPlayer) {
        // Restarts whenever the current player changes; with no player nothing ticks and the bar
        // keeps its last value.
        val player = currentPlayer ?: return@LaunchedEffect
        // Emits the playback fraction every 250 ms, four bar updates per second, after refreshing
        // buffered progress.
        flow {
            while (true) {
                player.updateBufferedProgress()
                emit(player.getPlaybackFraction())
                delay(250L)
            }
        }.collect(PlaybackProgressCollector(progress))
    }
    // Runs for the page's whole lifetime; seconds counts only ticks on which a player exists and
    // playback is requested.
    LaunchedEffect(Unit) {
        var seconds = 0
        while (isActive) {
            delay(1000L)
            // The delay comes first, so continue still waits one second before the next check.
            val item = itemsState.value.getOrNull(pagerState.settledPage) as? PlaylistItem.PlaylistEpisode ?: continue
            val player = playerPool.snapshotPlayers()[item.episode.id]
            // The current player's duration in ms, or 0 when none, kept in durationMs, which
            // selectEpisodePage resets.
            durationMs.longValue = (player?.durationMs ?: 0).toLong()
            // Picture-in-picture is allowed only while a player exists and the user has not
            // paused.
            PipController.eligible = player != null && playing.value
            if (player != null) PipController.updateVideoInfo(!item.fullscreen, player.videoWidth, player.videoHeight)
            // Ticks without a player or while paused skip reporting and watch-time tracking.
            if (player == null || !playing.value) continue
            seconds++
            if (seconds % REPORT_INTERVAL_SEC == 0) {
                viewModel.reportPlayback(context, false, positionSecOf, durationSecOf)
            }
            // Every three minutes of watching opens an ad slot after the current episode.
            val keys = DramaPlaybackState.trackWatchTime(1000L)
            // Each returned key becomes a PlaylistAdInsert tied to the current item's key and is
            // appended to recentWorks, which buildFeed reads.
            if (keys.isNotEmpty()) {
                viewModel.recentWorks = viewModel.recentWorks + keys.map { PlaylistAdInsert(it, item.key) }
            }
        }
    }

    // ---- outside events: pending episode from DramaNavigator, membership and session changes ----
    if (entry != null) {
        // Keyed on items too, so the collector restarts with the current feed whenever it changes.
        // An empty string is the flow's initial value for the saved-state key.
        LaunchedEffect(entry, items) {
            entry.savedStateHandle.getStateFlow("drama_pending_episode", "").collect(
                PendingEpisodeCollector(
                    entry.savedStateHandle, viewModel.selectedWorkId ?: dramaId, items, pagerState, false, scope,
                    viewModel, playing, nativeAdSlotViewModel, activity, dramaId, episodeNo, context, durationMs,
                    sheetVisible, speed, switching, completed, touched, onEpisodeSelected,
                )
            )
        }
    }
    // Both jobs run once per view model; unlocking and playing are shared with the pages and side
    // buttons.
    LaunchedEffect(viewModel) { EpisodeSelectionJob(viewModel, unlocking, playing).run() }
    LaunchedEffect(viewModel) { EpisodeIndexSyncJob(viewModel).run() }

    // ---- lifecycle, window and picture-in-picture ----
    val lifecycleOwner = LocalLifecycleOwner.current
    // The observer looks up the player at event time through lastEpisode, so it always acts on the
    // episode current at that moment.
    DisposableEffect(lifecycleOwner, playerPool) {
        val observer = LifecycleEventObserver { _, event ->
            val player = lastEpisode.value?.let { playerPool.snapshotPlayers()[it] }
            when (event) {
                // Playback goes on in picture-in-picture.
                Lifecycle.Event.ON_PAUSE -> if (!PipController.inPipMode) player?.setPlayRequested(false)
                // Resuming restores the user's own choice, so a video paused by tapping stays
                // paused.
                Lifecycle.Event.ON_RESUME -> player?.setPlayRequested(playing.value)
                else -> Unit
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }
    DisposableEffect(playerPool) { AdapterReleaseDisposable(playerPool) }
    // Window styling and picture-in-picture listeners are set up only when the activity is a
    // ComponentActivity.
    val componentActivity = activity as? ComponentActivity
    if (componentActivity != null) {
        DisposableEffect(componentActivity) {
            WindowStyleDisposable(componentActivity, componentActivity.window, entry, viewModel)
        }
        DisposableEffect(componentActivity) {
            // Forwards every picture-in-picture change to PipController, whose inPipMode the
            // ON_PAUSE handler reads.
            val consumer = Consumer<PictureInPictureModeChangedInfo> { info ->
                PipController.updateInPipMode(componentActivity, info.isInPictureInPictureMode)
            }
            componentActivity.addOnPictureInPictureModeChangedListener(consumer)
            val manager = componentActivity.getSystemService(AppOpsManager::class.java)
            // Revoking the permission in system settings turns the feature off.
            val listener = AppOpsManager.OnOpChangedListener { _, _ ->
                if (!PictureInPicture.isAppOpAllowed(componentActivity)) {
                    PipController.updateUserEnabled(componentActivity, false)
                    pipEnabled.value = false
                }
            }
            // runCatching keeps a failure to start watching the app-op from crashing the page; a
            // null manager skips the call.
            runCatching { manager?.startWatchingMode("android:picture_in_picture", componentActivity.packageName, listener) }
            // The consumer, manager and op listener are handed to the disposable returned for this
            // effect.
            PipAndOpsListenerDisposable(componentActivity, consumer, this, manager, listener)
        }
    }
    DisposableEffect(activity) { ActivityModeDisposable(activity) }

    // ---- screen ----
    Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {
        // Three screens: the feed when it has items, else the error message when one is set, else
        // a spinner.
        if (items.isNotEmpty()) {
            // beyondViewportPageCount = 1 composes one page on each side, so neighbouring players
            // get their surfaces early. Pages are keyed by item key, falling back to the index. An
            // unlock needs an activity and no unlock in flight; the reward callback launches
            // UnlockCoroutine in this page's scope.
            VerticalPager(
                state = pagerState,
                modifier = Modifier.fillMaxSize(),
                beyondViewportPageCount = 1,
                key = { index -> itemsState.value.getOrNull(index)?.key ?: index },
            ) { page ->
                when (val item = items.getOrNull(page)) {
                    is PlaylistItem.PlaylistEpisode -> DramaEpisodePage(
                        item = item,
                        player = players.value[item.episode.id],
                        viewModel = viewModel,
                        playing = playing,
                        progress = if (item == currentItem) progress.floatValue else 0f,
                        unlocking = unlocking,
                        onUnlock = { block ->
                            val act = activity ?: return@DramaEpisodePage
                            if (unlocking.value) return@DramaEpisodePage
                            RewardAdManager.requestAd(
                                activity = act,
                                placementId = context.getString(R.string.u),
                                scene = "drama_unlock",
                                onReward = { scope.launch { UnlockCoroutine(block, context, viewModel, unlocking).unlock() } },
                                onRequestFailed = { message -> Toaster.show(context, message) },
                            )
                        },
                        onOpenComic = { comicId -> navController.navigate(AppRoutes.comicDetailPath(comicId)) },
                    )

                    is PlaylistItem.PlaylistAd -> DramaFeedAdPage(item, nativeAdSlotViewModel, viewModel, activity, context)
                    // Covers an index past the feed's end, since getOrNull returns null there.
                    null -> Unit
                }
            }
        } else if (viewModel.errorMessage != null) {
            // Reached only with an empty feed, such as after a failed numeric-id load.
            Text(
                text = viewModel.errorMessage.orEmpty(),
                color = Color.White,
                fontSize = 15.sp,
                modifier = Modifier.align(Alignment.Center),
            )
        } else {
            CircularProgressIndicator(color = Color.White, modifier = Modifier.align(Alignment.Center))
        }

        // Top bar: back and title.
        Row(
            modifier = Modifier.fillMaxWidth().padding(top = 36.dp, start = 8.dp, end = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Image(
                painter = painterResource(id = R.mipmap.ic_back),
                contentDescription = "返回",
                modifier = Modifier.size(36.dp).clickable { navController.popBackStack() }.padding(6.dp),
            )
            // Empty while the settled page is an ad; otherwise the work title and episode number,
            // on one line with an ellipsis.
            Text(
                text = currentItem?.let { "${it.workTitle} · 第${it.episode.index}集" }.orEmpty(),
                color = Color.White,
                fontSize = 16.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = getMoreTextStyle(),
            )
        }

        // Side buttons: favourite, episodes, speed, picture-in-picture.
        if (currentItem != null) {
            Column(
                modifier = Modifier.align(Alignment.CenterEnd).padding(end = 12.dp),
                verticalArrangement = Arrangement.spacedBy(18.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The label and action read viewModel.paidContent. favoriting blocks repeated taps
                // while a request runs, and a non-numeric work id does nothing. Errors become a
                // toast, and finally always clears the busy flag.
                SideButton(if (viewModel.paidContent) "已收藏" else "收藏") {
                    if (favoriting.value) return@SideButton
                    if (viewModel.paidContent) {
                        Toaster.show(context, "已在书架")
                        return@SideButton
                    }
                    val productId = currentItem.workId.toLongOrNull() ?: return@SideButton
                    favoriting.value = true
                    scope.launch {
                        try {
                            viewModel.paidContent = ChapterLoader.loadChapter(productId)
                            if (viewModel.paidContent) Toaster.show(context, "收藏成功")
                        } catch (e: Exception) {
                            Toaster.show(context, ApiCalls.errorMessage(e, "操作失败"))
                        } finally {
                            favoriting.value = false
                        }
                    }
                }
                // Opens the episode sheet drawn at the bottom of the page.
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    modifier = Modifier.clickable { sheetVisible.value = true },
                ) {
                    DramaPlayerPageSingletons.episodeIconLambda()
                    Text(text = "选集", color = Color.White, fontSize = 12.sp)
                }
                SideButton("${speed.value}x") {
                    // Cycles through dramaSpeeds: 2f (index 3) moves to index 4, which is 0.75f,
                    // and 0.75f wraps to 1f. A speed not in the list gives indexOf -1, which
                    // yields 1f.
                    val next = dramaSpeeds[(dramaSpeeds.indexOf(speed.value) + 1) % dramaSpeeds.size]
                    speed.value = next
                    // Applied at once to the current player; later episodes get it from the
                    // settled-page collector.
                    currentPlayer?.setPlaybackSpeed(next)
                }
                // The picture-in-picture button appears only when the device supports the mode for
                // this activity.
                if (activity != null && PictureInPicture.supportsPip(activity)) {
                    SideButton(if (pipEnabled.value) "小窗开" else "小窗") {
                        // The enabled flag is read back from PipController rather than assumed
                        // from the toggle.
                        PipController.setEnabled(activity, !pipEnabled.value)
                        pipEnabled.value = PipController.isEnabled()
                    }
                }
            }
        }

        // Episode sheet of the current work.
        if (sheetVisible.value && currentItem != null) {
            // The sheet lists the episodes of the current item's work; an unknown work gives an
            // empty list.
            val work = viewModel.works.firstOrNull { it.id == currentItem.workId }
            val episodes = work?.episodes.orEmpty()
            // Tapping the dimmed area around the sheet closes it.
            Box(
                modifier = Modifier.fillMaxSize().background(Color(0x66000000)).clickable { sheetVisible.value = false },
            ) {
                // The sheet is capped at 420 dp high and anchored to the bottom.
                Column(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .fillMaxWidth()
                        .heightIn(max = 420.dp)
                        .background(Color(0xFF1E1E1E), RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp))
                        .clickable(enabled = false) {}
                        .padding(horizontal = 16.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    DramaPlayerPageSingletons.placeholderBoxLambda()
                    Text(
                        text = work?.title.orEmpty(),
                        color = Color.White,
                        fontSize = 15.sp,
                        modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp),
                    )
                    // The picked episode is looked up in the feed by work and episode id; when it
                    // is absent the index is -1, which selectEpisodePage ignores.
                    val grid = EpisodeGridItemContent(episodes, currentItem.episode.id) { episode ->
                        val index = itemsState.value.indexOfFirst {
                            it is PlaylistItem.PlaylistEpisode && it.workId == currentItem.workId && it.episode.id == episode.id
                        }
                        selectEpisodePage(
                            pagerState, itemsState.value, false, scope, viewModel, playing, nativeAdSlotViewModel,
                            activity, dramaId, episodeNo, context, durationMs, sheetVisible, speed, switching,
                            completed, touched, onEpisodeSelected, index,
                        )
                    }
                    // Adaptive columns at least 48 dp wide, so the column count follows screen
                    // width.
                    LazyVerticalGrid(
                        columns = GridCells.Adaptive(48.dp),
                        modifier = Modifier.fillMaxWidth().padding(bottom = 24.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        items(episodes.size) { index -> with(grid) { renderItem(index) } }
                    }
                }
            }
        }
    }
}

/** One episode page: its video surface, a lock overlay when locked, the title and progress bar. */
@Composable
private fun DramaEpisodePage(
    item: PlaylistItem.PlaylistEpisode,
    player: DramaVideoPlayer?,
    viewModel: PlaybackViewModel,
    playing: MutableState<Boolean>,
    progress: Float,
    unlocking: State<Boolean>,
    onUnlock: (app.drama.DramaRewardBlock) -> Unit,
    onOpenComic: (String) -> Unit,
) {
    // A locked episode shows no video surface and ignores taps on the page.
    val locked = item.episode.locked
    // Tapping flips the shared playing flag and pushes it to this page's player.
    Box(
        modifier = Modifier.fillMaxSize().clickable(enabled = player != null && !locked) {
            // A tap toggles pause and play.
            playing.value = !playing.value
            player?.setPlayRequested(playing.value)
        },
    ) {
        if (player != null && !locked) {
            // key(player) recreates the view when the pool swaps in another player, so the new
            // player binds a fresh texture view and onRelease detaches the old one.
            key(player) {
                AndroidView(
                    factory = { ctx -> DramaVideoTextureView(ctx).also { player.bindTextureView(it) } },
                    onRelease = { view -> player.detachTextureView(view) },
                    modifier = Modifier
                        .align(Alignment.Center)
                        .fillMaxWidth()
                        .aspectRatio(DramaCatalog.aspectRatio(!item.fullscreen, player.videoWidth, player.videoHeight)),
                )
            }
            // The play glyph shows on every page with a player while the shared flag is paused.
            if (!playing.value) {
                Text(text = "▶", color = Color.White, fontSize = 48.sp, modifier = Modifier.align(Alignment.Center))
            }
        }
        if (locked) {
            // The unlock button appears only when the view model's reward block belongs to this
            // episode.
            val block = viewModel.rewardBlock?.takeIf { it.episodeId == item.episode.id }
            Column(
                modifier = Modifier.align(Alignment.Center),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Image(painter = painterResource(id = R.mipmap.ic_lock), contentDescription = "未解锁", modifier = Modifier.size(40.dp))
                Text(text = "本集需解锁观看", color = Color.White, fontSize = 15.sp, modifier = Modifier.padding(top = 10.dp))
                if (block != null) {
                    // The button is disabled and relabelled while an unlock is running; its text
                    // shows the block's minimum watch seconds.
                    Text(
                        text = if (unlocking.value) "解锁中…" else "看视频解锁（${block.minWatchSeconds}秒）",
                        color = Color.White,
                        fontSize = 15.sp,
                        modifier = Modifier
                            .padding(top = 16.dp)
                            .background(Color(0xFFFF7700), RoundedCornerShape(20.dp))
                            .clickable(enabled = !unlocking.value) { onUnlock(block) }
                            .padding(horizontal = 22.dp, vertical = 9.dp),
                    )
                }
            }
        }
        Column(
            modifier = Modifier.align(Alignment.BottomStart).fillMaxWidth().padding(start = 16.dp, end = 72.dp, bottom = 28.dp),
        ) {
            // The original-comic link appears only when the work has an originalComic; a blank
            // title falls back to the work title.
            val work = viewModel.works.firstOrNull { it.id == item.workId }
            Text(text = item.workTitle, color = Color.White, fontSize = 16.sp, style = getMoreTextStyle())
            Text(
                text = "第${item.episode.index}集 ${item.episode.chapterName}",
                color = Color(0xCCFFFFFF),
                fontSize = 13.sp,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(top = 4.dp),
            )
            work?.originalComic?.let { comic ->
                Text(
                    text = "原著漫画：${comic.title.ifBlank { item.workTitle }} ›",
                    color = Color(0xFFFFB266),
                    fontSize = 13.sp,
                    modifier = Modifier.padding(top = 8.dp).clickable { onOpenComic(comic.comicId) },
                )
            }
        }
        // Non-current pages receive 0, so only the playing page's bar moves.
        LinearProgressIndicator(
            progress = { progress },
            modifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth().padding(bottom = 12.dp),
            color = Color.White,
            trackColor = Color(0x33FFFFFF),
        )
    }
}

/** An ad slot in the feed: the native ad is requested for the slot; a failed or closed slot leaves the feed. */
@Composable
private fun DramaFeedAdPage(
    item: PlaylistItem.PlaylistAd,
    slotViewModel: NativeAdSlotViewModel,
    viewModel: PlaybackViewModel,
    activity: Activity?,
    context: Context,
) {
    // Keyed on the slot, so the ad is requested once per slot and only when an activity exists. A
    // failed or dismissed state appends the slot key to selectedIds, which rebuilds the feed.
    LaunchedEffect(item.slotKey) {
        if (activity != null) slotViewModel.loadAd(activity, item.slotKey, context.getString(R.string.t), drawPlacementCode = 5)
        slotViewModel.observeSlot(item.slotKey).collect { state ->
            if (state is NativeAdState.Failed || state is NativeAdState.UserDismissed) {
                viewModel.selectedIds = viewModel.selectedIds + item.slotKey
            }
        }
    }
    // A second, remembered subscription to the same slot drives what is drawn.
    val state by remember(item.slotKey) { slotViewModel.observeSlot(item.slotKey) }.collectAsState()
    Box(modifier = Modifier.fillMaxSize()) {
        Text(text = "广告", color = Color.White, fontSize = 15.sp, modifier = Modifier.align(Alignment.Center))
        // The loaded ad is drawn over the label; its dislike closes the slot like "关闭".
        val ready = state as? NativeAdState.Ready
        // The native ad is drawn only once its state is Ready and an activity is available.
        if (ready != null && activity != null) {
            AndroidView(
                factory = { FrameLayout(it) },
                modifier = Modifier.fillMaxWidth().align(Alignment.Center),
                update = { frame ->
                    NativeAdRenderer2.showNativeAd(
                        activity, frame, ready.data, true, ready.drawPlacementCode, null,
                        {
                            // The first callback closes the slot the same way the "关闭" label does;
                            // the second marks the slot failed.
                            slotViewModel.closeSlot(item.slotKey)
                            viewModel.selectedIds = viewModel.selectedIds + item.slotKey
                        },
                        { slotViewModel.failSlot(item.slotKey) },
                    )
                },
            )
        }
        Text(
            text = "关闭",
            color = Color.White,
            fontSize = 13.sp,
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(top = 40.dp, end = 16.dp)
                .clickable {
                    // Closing also appends the key to selectedIds, the same input the failure path
                    // feeds.
                    slotViewModel.closeSlot(item.slotKey)
                    viewModel.selectedIds = viewModel.selectedIds + item.slotKey
                },
        )
    }
}

/**
 * A translucent rounded label whose padded area is the click target.
 */
@Composable
private fun SideButton(text: String, onClick: () -> Unit) {
    Text(
        text = text,
        color = Color.White,
        fontSize = 12.sp,
        modifier = Modifier
            .background(Color(0x55000000), RoundedCornerShape(16.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 10.dp, vertical = 6.dp),
    )
}

/** Text style of the player's labels: no font padding. */
internal fun getMoreTextStyle(): TextStyle = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false))

/**
 * Moves the player to the feed entry at [index] after an episode was picked (from the episode sheet
 * or a pending episode of DramaNavigator): closes the sheet, resumes playing and scrolls the pager,
 * at once when [keepPosition] is set, else animated. An index outside [episodes] does nothing.
 */
@Suppress("UNUSED_PARAMETER")
internal fun selectEpisodePage(
    pagerState: PagerState,
    episodes: List<PlaylistItem>,
    keepPosition: Boolean,
    scope: CoroutineScope,
    viewModel: PlaybackViewModel,
    playingState: MutableState<Boolean>,
    slotViewModel: NativeAdSlotViewModel,
    activity: Activity?,
    workId: String,
    episodeId: String,
    context: Context,
    durationState: MutableLongState,
    sheetState: MutableState<Boolean>,
    speedState: MutableState<Float>,
    loadingState: MutableState<Boolean>,
    completedState: MutableState<Boolean>,
    touched: BooleanArray,
    callbackState: State<() -> Unit>,
    index: Int,
) {
    // Rejects -1 and stale indices, for example a sheet lookup that found no matching feed entry.
    if (index !in episodes.indices) return
    sheetState.value = false
    completedState.value = false
    playingState.value = true
    durationState.longValue = 0L
    // Marks that an episode was picked; the flag is a plain array element, so setting it does not
    // recompose.
    touched[0] = true
    // Invokes the latest callback held in the state, which on this page hides the view model's
    // menu.
    callbackState.value.invoke()
    // The switching flag stays true until the scroll finishes; finally clears it even when the
    // scroll is cancelled.
    loadingState.value = true
    scope.launch {
        try {
            // Jumps without animation when keepPosition is set or the pager is already on that
            // page; otherwise animates.
            if (keepPosition || pagerState.currentPage == index) pagerState.scrollToPage(index) else pagerState.animateScrollToPage(index)
        } finally {
            loadingState.value = false
        }
    }
}
