/*
 * Detail page of one work, keyed by comicId. It starts from ComicDetailCache when the cache holds
 * this work; otherwise it loads the detail through loadChapterAsync into chapterState. The full
 * ProductDetailDto is fetched separately into detailDto for the adapted dramas and for sharing.
 * Separate effects load the first guess-you-like batch, keep the view model's guess list in step
 * with it, and react to a membership signal arriving through the back stack entry's saved state.
 * When the page leaves composition, the state is handed to the disposable effect for caching.
 * Favourite actions and both bottom sheets update chapterState or navigate. favoriteCountText,
 * formatCount and the mappers below convert between DTO, view model and cache entry.
 */
package app.drama.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import api.errorMessage
import app.catalog.ProductDetailDto
import app.catalog.ProductWork
import app.catalog.nonBlankNames
import app.catalog.toListItemModel
import app.catalog2.ComicCatalogInfo
import app.catalog2.ComicDetailCache
import app.catalog2.DramaMapper
import app.catalog2.GuessYouLikeLoader
import app.catalog2.GuessYouLikeRepository
import app.common.Toaster
import app.common.findActivity
import app.cover.CoverAsyncImage
import app.drama.DramaEpisode
import app.navigation.AppRoutes
import app.navigation.ComicNavigation
import app.navigation.navigateToComicReportAfterLogin
import app.navigation.navigateToReaderWithPage
import app.reading.BookshelfStore
import app.search.ComicSearchRepository
import app.ui.components.DukeEmptyState
import app.ui.components.LoadingIndicator
import app.ui.components.SystemBarColors
import app.ui.components.TitleBarContent
import app.ui.dialog.ComicCatalogBottomSheet
import app.ui.dialog.ComicDetailShareBottomSheet
import com.fendetra.view.R
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch
import ui.comic.ComicWorkIntroSection
import ui.comic.GuessYouLikeGrid

private val DetailAccent = Color(0xFFFF7700)
private val DetailTitleColor = Color(0xFF333333)
private val DetailMutedColor = Color(0xFF999999)

/**
 * 漫画详情页 `comic_detail/{comicId}?chapterId=`：封面与作品信息、简介、目录入口、改编漫剧、
 * 猜你喜欢，底栏收藏与开始/继续阅读，右上角分享与举报。
 *
 * The page's state goes into [ComicDetailCache] when it leaves composition, so coming back from the
 * reader shows it at once, at the same scroll position.
 */
@Composable
fun ComicDetailPage(
    navController: NavController,
    comicId: String,
    initialChapterId: String = "",
) {
    SystemBarColors(statusBarColor = Color.White, lightStatusIcons = true, navigationBarColor = Color.White)
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Read once per comicId; a cached entry for another work returns null here.
    val cached = remember(comicId) { ComicDetailCache.getForComic(comicId) }
    // A restored view model makes the first load effect skip the detail request.
    val chapterState = remember(comicId) { mutableStateOf(cached?.toDetailViewModel()) }
    val guessList = remember(comicId) { mutableStateOf<List<*>?>(cached?.guess) }
    // Restoring the batch index lets 换一批 continue after the batch shown before the page was left.
    val guessYouLikeLoader = remember(comicId) {
        GuessYouLikeLoader().also { loader -> cached?.let { loader.restoreIndex(it.guessNextBatchIndex) } }
    }
    val selectedIndex = remember(comicId) { mutableIntStateOf(cached?.selectedChapter ?: 0) }
    val isFavoriting = remember(comicId) { mutableStateOf(false) }
    val introExpanded = remember(comicId) { mutableStateOf(cached?.introExpanded ?: false) }
    // Built directly with the cached index and offset, so the first frame is already at the saved
    // scroll position.
    val listState = remember(comicId) {
        LazyListState(cached?.listScrollIndex ?: 0, cached?.listScrollOffset ?: 0)
    }
    val restoredFromCache = cached != null
    val savedScrollRestored = remember(comicId) { AtomicBoolean(false) }
    var detailDto by remember(comicId) { mutableStateOf<ProductDetailDto?>(null) }
    var loadError by remember(comicId) { mutableStateOf<String?>(null) }
    var catalogVisible by remember { mutableStateOf(false) }
    var shareVisible by remember { mutableStateOf(false) }
    // A trimmed numeric id, e.g. " 42 " gives 42. A non-numeric id gives null, which means a local
    // sample work: no served detail and no favouriting.
    val productId = remember(comicId) { comicId.trim().toLongOrNull() }
    // Captured at first composition, so this is the page's own back stack entry even after other
    // pages are pushed.
    val backStackEntry = remember { navController.currentBackStackEntry }

    // Loads only what the cache did not provide. A failure sets loadError, cancellation is
    // rethrown, and a failed detailDto fetch just leaves it null.
    LaunchedEffect(comicId) {
        if (chapterState.value == null) {
            try {
                loadChapterAsync(comicId, chapterState, isFavoriting)
                loadError = null
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                loadError = e.errorMessage("加载失败")
            }
        }
        if (productId != null && detailDto == null) {
            detailDto = runCatching { DramaMapper.fetchDetail(productId) }.getOrNull()
        }
    }
    // Guess-you-like: the first batch, unless the cache brought one back.
    LaunchedEffect(comicId) {
        // The current work is filtered out of the batch so the page never recommends itself.
        if (guessList.value.isNullOrEmpty()) {
            runCatching { guessYouLikeLoader.loadInitial() }.getOrNull()?.let { dto ->
                guessList.value = GuessYouLikeRepository.toPreview(dto).filter { it.productId != comicId }
            }
        }
    }
    // Membership bought from this page: favourite and lock states are read again.
    LaunchedEffect(backStackEntry) {
        // Blank values are skipped, so the initial "" and any cleared value trigger nothing.
        val saved = backStackEntry?.savedStateHandle ?: return@LaunchedEffect
        saved.getStateFlow("detail_vip_sync", "")
            .filter { it.isNotBlank() }
            .collect(FavoriteSyncCollector(saved, comicId, chapterState, isFavoriting))
    }
    // The arguments after the two leading ones are in the order of refreshChapterList's
    // parameters, with introExpanded in the isRefreshingState slot.
    DisposableEffect(comicId) {
        ScrollDisposableEffect(
            false, savedScrollRestored, comicId, guessYouLikeLoader, listState, introExpanded,
            guessList, selectedIndex, chapterState,
        )
    }

    val vm = chapterState.value
    // Only ProductWork entries survive, so anything else in the list is not shown.
    val guessItems = remember(guessList.value) {
        guessList.value.orEmpty().filterIsInstance<ProductWork>().map { it.toListItemModel(2) }
    }
    // The view model carries the same list, so the favourite and cache paths keep it.
    LaunchedEffect(guessItems, vm == null) {
        chapterState.value?.let { if (it.guess != guessItems) chapterState.value = it.copy(guess = guessItems) }
    }
    val readChapterId = ComicNavigation.resolveChapterId(navController, comicId, initialChapterId)
    // Example: with no chapterId argument and a resolved id of "1", this is false, and the button
    // reads 开始阅读.
    val hasProgress = initialChapterId.isNotBlank() || readChapterId != "1"

    Column(modifier = Modifier.fillMaxSize().background(Color.White)) {
        TitleBarContent(
            title = vm?.d?.workTitle.orEmpty(),
            leftIconPainter = painterResource(R.mipmap.A),
            onBackClick = { navController.popBackStack() },
            modifier = Modifier.statusBarsPadding(),
            subtitle = "分享",
            showSubtitle = true,
            showDivider = false,
            onSubtitleClick = { shareVisible = true },
        )
        // The error view shows only while there is no view model; a cached or loaded detail always
        // wins over an error.
        when {
            vm == null && loadError != null -> DukeEmptyState(
                message = loadError.orEmpty(),
                modifier = Modifier.fillMaxWidth().weight(1f),
                actionText = "重试",
                showAction = true,
                onAction = {
                    loadError = null
                    scope.launch {
                        try {
                            loadChapterAsync(comicId, chapterState, isFavoriting)
                            if (productId != null && detailDto == null) {
                                detailDto = runCatching { DramaMapper.fetchDetail(productId) }.getOrNull()
                            }
                        } catch (e: CancellationException) {
                            throw e
                        } catch (e: Exception) {
                            loadError = e.errorMessage("加载失败")
                        }
                    }
                },
            )
            vm == null -> LoadingIndicator(Modifier.fillMaxWidth().weight(1f))
            else -> LazyColumn(state = listState, modifier = Modifier.fillMaxWidth().weight(1f)) {
                // Fixed item keys keep the restored scroll index pointing at the same sections.
                item(key = "header") { ComicDetailHeader(vm) }
                item(key = "spacer_header", content = ComicDetailItems.spacer16ItemA)
                item(key = "intro") {
                    ComicWorkIntroSection(
                        text = vm.d.intro,
                        compact = TextStyle(fontSize = 14.sp),
                        expanded = introExpanded.value,
                        onToggle = { introExpanded.value = !introExpanded.value },
                    )
                }
                item(key = "spacer_intro", content = ComicDetailItems.spacer16ItemB)
                item(key = "catalog") {
                    ComicDetailCatalogRow(
                        vm = vm,
                        onOpen = { catalogVisible = true },
                        onOpenAll = { navController.navigateToReaderWithPage(comicId, readChapterId, vm.isSerializing) },
                    )
                }
                // Dramas without a productId are dropped, since the player route needs one.
                val dramas = detailDto?.adaptDramas.orEmpty().filter { !it.productId.isNullOrBlank() }
                if (dramas.isNotEmpty()) {
                    item(key = "spacer_drama", content = ComicDetailItems.spacer16ItemC)
                    item(key = "adapt_dramas") {
                        Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
                            Text("改编漫剧", color = DetailTitleColor, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                            dramas.forEach { drama ->
                                Text(
                                    text = "${drama.name.orEmpty()} · 共${drama.chapterCount ?: drama.episodes.orEmpty().size}集",
                                    color = DetailAccent,
                                    fontSize = 14.sp,
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .clickable {
                                            // launchSingleTop keeps a second tap from stacking
                                            // another copy of the same player page.
                                            navController.navigate(AppRoutes.dramaPlayerPath(drama.productId.orEmpty(), "")) {
                                                launchSingleTop = true
                                            }
                                        }
                                        .padding(vertical = 8.dp),
                                )
                            }
                        }
                    }
                }
                if (guessItems.isNotEmpty()) {
                    item(key = "spacer_guess", content = ComicDetailItems.spacer24Item)
                    item(key = "guess") {
                        Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text("猜你喜欢", color = DetailTitleColor, fontSize = 16.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                                Text(
                                    text = "换一批",
                                    color = DetailMutedColor,
                                    fontSize = 13.sp,
                                    modifier = Modifier.clickable {
                                        scope.launch {
                                            // A new batch replaces the list only when it still has
                                            // items after removing this work. On failure a toast
                                            // is shown and the old list stays.
                                            runCatching { guessYouLikeLoader.loadNextBatch() }
                                                .onSuccess { dto ->
                                                    val next = GuessYouLikeRepository.toPreview(dto).filter { it.productId != comicId }
                                                    if (next.isNotEmpty()) guessList.value = next
                                                }
                                                .onFailure { Toaster.show(context, it.errorMessage("加载失败")) }
                                        }
                                    },
                                )
                            }
                            Spacer(Modifier.height(12.dp))
                            GuessYouLikeGrid(
                                items = guessItems,
                                onItemClick = { item ->
                                    navController.navigate(AppRoutes.comicDetailPath(item.comicId)) { launchSingleTop = true }
                                },
                            )
                        }
                    }
                }
                item(key = "spacer_bottom", content = ComicDetailItems.spacer24Item)
            }
        }
        // The bottom bar appears only once a view model exists.
        if (vm != null) {
            ComicDetailBottomBar(
                favorited = vm.favorited,
                busy = isFavoriting.value,
                readLabel = if (hasProgress) "继续阅读" else "开始阅读",
                onFavorite = {
                    if (isFavoriting.value) return@ComicDetailBottomBar
                    if (productId == null) {
                        Toaster.show(context, "该作品暂不支持收藏")
                        return@ComicDetailBottomBar
                    }
                    isFavoriting.value = true
                    scope.launch {
                        // Uses the view model captured when the bar was composed to pick between
                        // removing and adding.
                        if (vm.favorited) {
                            try {
                                BookshelfStore.removeComics(setOf(comicId))
                                chapterState.value = chapterState.value?.let {
                                    // The count moves down by one only when it is a plain number,
                                    // and the favourited flag flips to false.
                                    it.copy(d = it.d.copy(collection = favoriteCountText(it.d.collection, -1)), favorited = false)
                                }
                                // Tells the reader route the new state, so it does not show the
                                // work as still favourited.
                                ComicNavigation.syncReaderFavorited(navController, comicId, false)
                                Toaster.show(context, "已移出书架")
                            } catch (e: CancellationException) {
                                throw e
                            } catch (e: Exception) {
                                Toaster.show(context, e.errorMessage("操作失败"))
                            } finally {
                                // Cleared whether the removal worked or not, which re-enables the
                                // button.
                                isFavoriting.value = false
                            }
                        } else {
                            // The add path is delegated to FavoriteToggleAction, invoked with this
                            // coroutine's scope.
                            FavoriteToggleAction(productId, comicId, context, navController, chapterState, selectedIndex, isFavoriting)(this)
                        }
                    }
                },
                onRead = { ComicNavigation.navigateToReaderOrJump(navController, comicId, readChapterId) },
            )
        }
    }

    ComicCatalogBottomSheet(
        visible = catalogVisible,
        onDismissRequest = { catalogVisible = false },
        comicId = comicId,
        currentChapterId = readChapterId,
        onOpenFullCatalog = {
            catalogVisible = false
            navController.navigateToReaderWithPage(comicId, readChapterId, vm?.isSerializing)
        },
        onChapterPicked = { id, chapter ->
            catalogVisible = false
            ComicNavigation.navigateToReaderOrJump(navController, id, chapter)
        },
        catalogInfo = vm?.let {
            // The count falls back to the chapter list size when the text is not a number. A local
            // sample work has "--" and no chapters, so its count is 0.
            ComicCatalogInfo(DramaMapper.statusLabel(it.isSerializing) ?: "目录", it.d.updatedChapterCount.toIntOrNull() ?: it.d.chapters.size)
        },
    )

    ComicDetailShareBottomSheet(
        visible = shareVisible,
        onDismissRequest = { shareVisible = false },
        showReport = true,
        showShareTargets = true,
        showCopyLink = true,
        onReport = {
            shareVisible = false
            navController.navigateToComicReportAfterLogin(context, comicId)
        },
        onWeChat = { context.findActivity()?.let { ComicShareActions.shareToWeChat(it, comicId, detailDto, toTimeline = false) } },
        onMoments = { context.findActivity()?.let { ComicShareActions.shareToWeChat(it, comicId, detailDto, toTimeline = true) } },
        onQq = { context.findActivity()?.let { ComicShareActions.shareToQq(it, comicId, detailDto) } },
        onCopyLink = { ComicShareActions.copyLink(context, comicId, detailDto) },
    )
}

/**
 * Cover on the left, 108 by 150 dp, with title, author, tags, popularity and favourite counts, and
 * status beside it. Author and tags are left out when empty.
 */
@Composable
private fun ComicDetailHeader(vm: DetailViewModel) {
    val d = vm.d
    Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp)) {
        CoverAsyncImage(
            model = d.coverUrl,
            contentDescription = d.workTitle,
            modifier = Modifier.size(width = 108.dp, height = 150.dp).clip(RoundedCornerShape(6.dp)),
        )
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(d.workTitle, color = DetailTitleColor, fontSize = 18.sp, fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis)
            if (d.author.isNotBlank()) Text(d.author, color = DetailMutedColor, fontSize = 13.sp, maxLines = 1)
            if (d.tags.isNotEmpty()) Text(d.tags.joinToString(" · "), color = DetailMutedColor, fontSize = 13.sp, maxLines = 1)
            Text("人气 ${d.popularity}   收藏 ${d.collection}", color = DetailMutedColor, fontSize = 13.sp)
            Text(
                text = (if (d.serial == SerialStatus.Finished) "已完结" else "连载中") + " · 共${d.updatedChapterCount}话",
                color = DetailAccent,
                fontSize = 13.sp,
            )
        }
    }
}

/**
 * Tapping the whole row opens the catalog sheet; 查看全部 opens the reader's full catalog instead.
 */
@Composable
private fun ComicDetailCatalogRow(vm: DetailViewModel, onOpen: () -> Unit, onOpenAll: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onOpen).padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text("目录", color = DetailTitleColor, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.width(8.dp))
        Text(
            text = (DramaMapper.statusLabel(vm.isSerializing) ?: "") + " 更新至${vm.d.updatedChapterCount}话",
            color = DetailMutedColor,
            fontSize = 13.sp,
            modifier = Modifier.weight(1f),
        )
        Text("查看全部", color = DetailAccent, fontSize = 13.sp, modifier = Modifier.clickable(onClick = onOpenAll))
    }
}

/**
 * Favourite text and a rounded read button. While busy, the favourite text is greyed and ignores
 * taps.
 */
@Composable
private fun ComicDetailBottomBar(
    favorited: Boolean,
    busy: Boolean,
    readLabel: String,
    onFavorite: () -> Unit,
    onRead: () -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth().background(Color.White).navigationBarsPadding().padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = if (favorited) "已收藏" else "收藏",
            color = if (busy) DetailMutedColor else DetailTitleColor,
            fontSize = 15.sp,
            modifier = Modifier.clickable(enabled = !busy, onClick = onFavorite).padding(horizontal = 12.dp, vertical = 10.dp),
        )
        Spacer(Modifier.width(12.dp))
        Box(
            modifier = Modifier
                .weight(1f)
                .height(44.dp)
                .clip(RoundedCornerShape(22.dp))
                .background(DetailAccent)
                .clickable(onClick = onRead),
            contentAlignment = Alignment.Center,
        ) {
            Text(readLabel, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Medium)
        }
    }
}

/**
 * Loads the work's detail into [chapterState], keeping the guess-you-like list it already shows.
 * A numeric id is read from the server; any other id is one of the local sample works. A
 * favourite request in flight is moot after a reload, so [isFavoriting] is cleared.
 */
internal suspend fun loadChapterAsync(
    comicId: String,
    chapterState: MutableState<DetailViewModel?>,
    isFavoriting: MutableState<Boolean>,
) {
    // The same numeric test as on the page decides between the server path and the local sample
    // path.
    val productId = comicId.trim().toLongOrNull()
    // The guess list already shown is carried into the new view model so a reload does not blank
    // it.
    val guess = chapterState.value?.guess.orEmpty()
    val loaded = if (productId != null) {
        val dto = DramaMapper.fetchDetail(productId)
        DetailViewModel(dto.toDetailMock(), guess, dto.favorited == true, dto.isSerializing)
    } else {
        // A missing local work throws with 内容已不存在; the page's load effects catch it and show it as
        // the error message.
        val item = ComicSearchRepository.findComicById(comicId) ?: throw IllegalStateException("内容已不存在")
        val mock = DetailMock(
            workTitle = item.title,
            author = "",
            popularity = "--",
            collection = "--",
            tags = item.categoryLine.split(' ').filter { it.isNotBlank() },
            coverUrl = item.coverImageUrl,
            intro = item.intro,
            serial = SerialStatus.Ongoing,
            updatedChapterCount = item.latestChapter,
            chapters = emptyList(),
        )
        // For local works, the favourite state is whether the shelf store holds this comicId.
        DetailViewModel(mock, guess, BookshelfStore.containsComic(comicId), item.isSerializing)
    }
    // The state is written first, so the busy flag drops only after the new favourite state is
    // visible.
    chapterState.value = loaded
    isFavoriting.value = false
}

/**
 * Writes the page's state to [ComicDetailCache] as the page leaves composition: detail, guess list
 * and its next batch, selected chapter, intro expansion ([isRefreshingState]) and scroll position.
 */
internal fun refreshChapterList(
    comicId: String,
    guessYouLikeLoader: GuessYouLikeLoader,
    listState: LazyListState,
    isRefreshingState: MutableState<Boolean>,
    chapterList: MutableState<List<*>?>,
    selectedIndex: MutableIntState,
    chapterState: MutableState<DetailViewModel?>,
) {
    // Nothing is written while no detail is loaded, so a failed or unfinished load leaves the
    // cache as it was.
    val vm = chapterState.value ?: return
    val d = vm.d
    ComicDetailCache.setCurrent(
        ComicDetailCache.Entry(
            comicId = comicId,
            content = ComicDetailCache.Content(
                workTitle = d.workTitle,
                author = d.author,
                popularity = d.popularity,
                collection = d.collection,
                tags = d.tags,
                coverUrl = d.coverUrl,
                intro = d.intro,
                serialOngoing = d.serial == SerialStatus.Ongoing,
                updatedChapterCount = d.updatedChapterCount,
                chapters = d.chapters,
                favorited = vm.favorited,
                isSerializing = vm.isSerializing,
                adaptDramas = d.adaptDramas.groupBy { it.authorStatement }
                    .map { (dramaId, episodes) -> ComicDetailCache.AdaptedDramaSnapshot(dramaId, episodes) },
            ),
            guess = chapterList.value.orEmpty().filterIsInstance<ProductWork>(),
            guessNextBatchIndex = guessYouLikeLoader.guessNextBatchIndex,
            selectedChapter = selectedIndex.intValue,
            introExpanded = isRefreshingState.value,
            listScrollIndex = listState.firstVisibleItemIndex,
            listScrollOffset = listState.firstVisibleItemScrollOffset,
        )
    )
}

/** A count text after a favourite change: plain numbers move by [delta], "8.6万" stays as is. */
internal fun favoriteCountText(collection: String, delta: Int): String {
    // "12" with -1 gives "11"; "0" with -1 stays "0" because of the floor. Text that is not a
    // whole number, e.g. "8.6万", is returned unchanged.
    val n = collection.trim().toLongOrNull() ?: return collection
    return (n + delta).coerceAtLeast(0).toString()
}

/** "1285000" → "128.5万"; below ten thousand the number itself. */
private fun formatCount(raw: String?): String {
    // A null or blank value gives "0"; non-numeric text is returned trimmed.
    val n = raw?.trim()?.toLongOrNull() ?: return raw?.trim().orEmpty().ifEmpty { "0" }
    if (n < 10_000) return n.toString()
    // Integer division first truncates to a tenth of 万: 1285000 / 1000 is 1285, and 1285 / 10.0 is
    // 128.5. 12399 gives 12 / 10.0, which is 1.2, so the result is truncated, not rounded.
    val wan = n / 1000 / 10.0
    // A whole value drops its ".0", e.g. 1280000 gives "128万".
    return (if (wan == wan.toLong().toDouble()) wan.toLong().toString() else wan.toString()) + "万"
}

/** The page's view of a served detail; adapted drama episodes carry their drama's id as statement. */
internal fun ProductDetailDto.toDetailMock(): DetailMock {
    // Volumes are ordered by sort, with a null sort last. Their chapters are flattened in that
    // order, and chapters without a non-blank id are skipped.
    val chapters = volumes.orEmpty().sortedBy { it.sort ?: Int.MAX_VALUE }.flatMap { it.chapters.orEmpty() }
        .mapNotNull { c ->
            val id = c.chapterId?.trim()?.takeIf { it.isNotEmpty() } ?: return@mapNotNull null
            // The chapter number prefers chapterNo, then sort, then 0; only an explicit true locks
            // a chapter.
            DramaEpisode(id, c.chapterNo ?: c.sort ?: 0, c.chapterName.orEmpty(), "", locked = c.locked == true)
        }
    val episodes = adaptDramas.orEmpty().flatMap { drama ->
        drama.episodes.orEmpty().mapNotNull { e ->
            val id = e.chapterId?.trim()?.takeIf { it.isNotEmpty() } ?: return@mapNotNull null
            // The drama's productId goes in the fourth field, which refreshChapterList later
            // groups by.
            DramaEpisode(id, e.chapterNo ?: 0, e.chapterName.orEmpty(), drama.productId.orEmpty(), e.locked == true, e.coverUrl.orEmpty())
        }
    }
    return DetailMock(
        workTitle = name?.trim().orEmpty(),
        author = DramaMapper.pickName(this),
        popularity = formatCount(readCount),
        collection = collectCount?.trim().orEmpty().ifEmpty { "0" },
        tags = nonBlankNames(categories, categoryName),
        coverUrl = DramaMapper.cleanCoverUrl(this).orEmpty(),
        intro = DramaMapper.getDescription(this),
        serial = if (isSerializing == 2) SerialStatus.Finished else SerialStatus.Ongoing,
        updatedChapterCount = (chapterCount ?: chapters.size).toString(),
        chapters = chapters,
        adaptDramas = episodes,
    )
}

/** The cached page state back as the page's view model. */
private fun ComicDetailCache.Entry.toDetailViewModel(): DetailViewModel {
    // Rebuilds the page's view model from a cache entry: the ongoing flag maps back to a status,
    // the per-drama episode snapshots are flattened, and the cached works are turned into list
    // items.
    val c = content
    val mock = DetailMock(
        workTitle = c.workTitle,
        author = c.author,
        popularity = c.popularity,
        collection = c.collection,
        tags = c.tags,
        coverUrl = c.coverUrl,
        intro = c.intro,
        serial = if (c.serialOngoing) SerialStatus.Ongoing else SerialStatus.Finished,
        updatedChapterCount = c.updatedChapterCount,
        chapters = c.chapters,
        adaptDramas = c.adaptDramas.flatMap { it.episodes },
    )
    return DetailViewModel(mock, guess.map { it.toListItemModel(2) }, c.favorited, c.isSerializing)
}
