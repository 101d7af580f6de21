/*
 * Runs an unlock attempt for the blocked reader and, on success, reloads the unlocked chapter. The
 * submitting flag stays raised for the whole attempt. PageFetcher does the check and
 * ChapterLoadTask does the reload, both on Dispatchers.IO. Failures become toasts, and only
 * cancellation escapes.
 */
package app.drama.ui

import android.app.Activity
import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import app.ads.BannerScheduleViewModel
import app.ads.ChapterStateViewModel
import app.ads.NativeAdSlotViewModel
import app.catalog2.CatalogRepository
import app.common.Toaster
import api.errorMessage
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.math.max

internal class UnlockTask(
    private val reader: ReaderBlockingAdState,
    private val context: Context,
    private val submitting: MutableState<Boolean>,
    private val pageCache: HashMap<String, ChapterCache>,
    private val pendingKeys: HashSet<String>,
    private val chapterRepo: ChapterStateViewModel,
    private val requestId: Long?,
    private val bookId: String,
    private val forceRefresh: Boolean,
    private val scope: CoroutineScope,
    private val errorState: MutableState<String?>,
    private val pageState: MutableState<Int>,
    private val activity: Activity?,
    private val chapterRef: String,
    private val bannerVm: BannerScheduleViewModel,
    private val selectedState: MutableState<Int>,
    private val pageKey: String,
    private val itemsState: MutableState<List<ChapterItem>>,
    private val loadingState: MutableState<Boolean>,
    private val isLive: Boolean,
    private val pageIndexState: MutableIntState,
    private val hasNext: Boolean,
    private val adVm: NativeAdSlotViewModel,
    private val flagState: MutableState<Int>,
    private val pageCounter: MutableIntState,
    private val readyState: MutableState<Boolean>,
    private val refreshingState: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(receiverScope: CoroutineScope) {
        // Set before any work, and the finally block lowers it even on failure or cancellation.
        submitting.setNextEdgeFlag(true)
        // Clamps the index to at least 1: a minWatchSeconds of 0 or -5 gives 1, while 15 stays 15.
        val page = max(
            reader.minWatchSeconds,
            1,
        )
        try {
            // The unlock result is whatever isFavorite returns for the reader's requestId. The
            // chapter load runs only when it is true.
            val unlocked = withContext(Dispatchers.IO) {
                PageFetcher(reader, page).fetch()
            }
            if (unlocked) {
                val loaded = withContext(Dispatchers.IO) {
                    ChapterLoadTask().load()
                }
                // A successful unlock with a failed load only shows a toast; nothing here reverts
                // the unlock.
                if (!loaded) {
                    Toaster.show(context, "章节加载失败，请重试")
                }
            } else {
                Toaster.show(context, "解锁失败，请重试")
            }
        } catch (error: CancellationException) {
            // Rethrown so cancellation keeps propagating instead of being caught by the generic
            // handler below and shown as a toast.
            throw error
        } catch (error: Exception) {
            // Any other exception from either IO step ends the attempt with a toast built by
            // errorMessage.
            Toaster.show(
                context,
                error.errorMessage("解锁失败"),
            )
        } finally {
            submitting.setNextEdgeFlag(false)
        }
    }

    /**
     * Nested rather than inner, so it receives reader and index explicitly.
     */
    private class PageFetcher(
        private val reader: ReaderBlockingAdState,
        private val index: Int,
    ) {
        suspend fun fetch(): Boolean {
            return CatalogRepository.isFavorite(reader.requestId, index)
        }
    }

    /**
     * Inner, so load reads the outer task's fields directly and passes them positionally, followed
     * by reader.
     */
    private inner class ChapterLoadTask {
        suspend fun load(): Boolean {
            return loadUnlockedChapter(
                pageCache,
                pendingKeys,
                chapterRepo,
                requestId,
                bookId,
                forceRefresh,
                scope,
                errorState,
                pageState,
                activity,
                context,
                chapterRef,
                bannerVm,
                selectedState,
                pageKey,
                itemsState,
                loadingState,
                isLive,
                pageIndexState,
                hasNext,
                adVm,
                flagState,
                pageCounter,
                readyState,
                refreshingState,
                reader,
            )
        }
    }
}
