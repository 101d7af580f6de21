package app.drama.ui

import android.app.Activity
import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import api.errorMessage
import app.ads.BannerScheduleViewModel
import app.ads.ChapterStateViewModel
import app.catalog2.CatalogRepository
import app.catalog2.ReaderChapterSlice
import app.common.Toaster
import app.reader.AdSlotList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.HashMap
import java.util.concurrent.CancellationException

/**
 * One chapter's load outcome, kept in the reader's chapter map under the requested chapter key
 * (and under the served chapter id), so a chapter already read is not fetched again.
 */
internal class ChapterCache(
    val state: BlockingAdState,
    val favorited: Boolean,
    val isSerializing: Int?,
)

/** The reader's view of one served chapter. */
internal fun AdSlotList.toReaderSlice(fallbackTitle: String): ReaderChapterSlice =
    ReaderChapterSlice(
        chapterId = chapterId,
        urls = imageUrls,
        chapterTitle = chapterName ?: fallbackTitle.takeIf { it.isNotBlank() },
        readCount = readCount,
        isFirstChapter = isFirstChapter,
        isLastChapter = isLastChapter,
        prevChapterId = prevChapterId,
        nextChapterId = nextChapterId,
    )

/**
 * Fetches one chapter of [productId] and maps it to the reader's gate states: the served chapter
 * (Ready), a chapter whose pages wait for a reward video (Blocked, with the first ad slot's request
 * id and watch time), or the server's refusals 2110 (Paywall), 2120 (GuestLimit) and 2101
 * (ProductNotFound). [chapterRef] "1" or blank asks for the first chapter. Other failures throw.
 */
internal suspend fun fetchReaderChapter(productId: Long, chapterRef: String, fallbackTitle: String = ""): ChapterCache {
    val result = CatalogRepository.loadCatalogPage(productId, CatalogRepository.parseChapterId(chapterRef))
    return when (result) {
        is CatalogRepository.FetchResult.Ok -> {
            val content = result.content
            val slice = content.toReaderSlice(fallbackTitle)
            val unlockSlot = content.ads.firstOrNull()
            val state = when {
                !content.isContentBlocked -> BlockingAdState.Ready(slice)
                unlockSlot != null -> BlockingAdState.Blocked(slice, unlockSlot.id, unlockSlot.minWatchSeconds)
                // Blocked without any way to unlock it here.
                else -> BlockingAdState.Paywall("该章节暂不可阅读")
            }
            ChapterCache(state, content.favorited, content.isSerializing)
        }
        is CatalogRepository.FetchResult.Paywall ->
            ChapterCache(BlockingAdState.Paywall(result.message ?: "该章节需要开通会员后阅读"), false, null)
        is CatalogRepository.FetchResult.GuestLimit ->
            ChapterCache(BlockingAdState.GuestLimit(result.message ?: "登录后可继续阅读"), false, null)
        is CatalogRepository.FetchResult.ProductNotFound ->
            ChapterCache(BlockingAdState.ProductNotFound(result.message ?: "内容已不存在"), false, null)
    }
}

/** The slice of a ready or reward-blocked chapter state. */
internal fun BlockingAdState.sliceOrNull(): ReaderChapterSlice? = when (this) {
    is BlockingAdState.Ready -> slice
    is BlockingAdState.Blocked -> slice
    else -> null
}

/**
 * Loads the chapter [chapterRef] of the reader's comic and returns its [BlockingAdState].
 *
 * - [requestedIdx] is the numeric product id ([bookId] parsed when null); a non-numeric comic has
 *   no server chapters and gives ProductNotFound.
 * - The outcome is kept in [chapterMap]; a chapter already served Ready is reused without a fetch.
 * - [pagerKey] names the chapter waiting at a gate (its state is in [chapterMap]), null once a
 *   load is served; [pager] counts the loads served in this reader and [chapterIdx] the chapters
 *   read (both feed the banner schedule, which only runs while [visible]).
 * - A served chapter is recorded as read in [chapterState]; [lastKnownIdx] is left for the list
 *   owner. A failed request shows a toast and gives Failed.
 */
internal suspend fun startPageLoad(
    requestedIdx: Long?,
    chapterState: ChapterStateViewModel,
    bookId: String,
    visible: Boolean,
    scope: CoroutineScope,
    chapterMap: HashMap<String, ChapterCache>,
    pager: MutableState<Int>,
    pagerKey: MutableState<String?>,
    activity: Activity,
    context: Context,
    routeKey: String,
    bannerVm: BannerScheduleViewModel,
    chapterIdx: MutableState<Int>,
    chapterTitle: String,
    lastKnownIdx: MutableState<Int>,
    chapterRef: String,
): Any? {
    val key = chapterRef.trim().ifEmpty { "1" }
    val productId = requestedIdx ?: bookId.trim().toLongOrNull()
    if (productId == null) {
        val missing = ChapterCache(BlockingAdState.ProductNotFound("内容已不存在"), false, null)
        chapterMap[key] = missing
        pagerKey.value = key
        return missing.state
    }
    val cached = chapterMap[key]?.takeIf { it.state is BlockingAdState.Ready }
    val loaded = cached ?: try {
        withContext(Dispatchers.IO) { fetchReaderChapter(productId, key, chapterTitle) }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Toaster.show(context, e.errorMessage("章节加载失败"))
        ChapterCache(BlockingAdState.Failed, false, null)
    }
    chapterMap[key] = loaded
    val slice = loaded.state.sliceOrNull()
    // Under the served id as well, so "1" and the real first chapter id share one entry.
    if (slice != null) chapterMap[slice.chapterId] = loaded
    if (loaded.state is BlockingAdState.Ready) {
        pagerKey.value = null
        if (cached == null) {
            chapterState.recordRead(slice!!.chapterId)
            pager.value = pager.value + 1
        }
        chapterIdx.value = chapterState.chapterReadCounts.size
        bannerVm.requestBanner(activity, chapterIdx.value, readerBannerPlacement(context), visible)
    } else {
        pagerKey.value = key
    }
    return loaded.state
}

/** The reader banner placement; none is configured in this build's resources. */
private fun readerBannerPlacement(context: Context): String = ""

/** Sets the flag only when it changes, so an unchanged value does not recompose readers. */
internal fun MutableState<Boolean>.setNextEdgeFlag(value: Boolean) {
    if (this.value != value) this.value = value
}

internal fun applyPreviousLoading(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}
