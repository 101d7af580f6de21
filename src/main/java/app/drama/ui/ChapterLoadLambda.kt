/*
 * Packages a reader page load as a suspend block with a CoroutineScope receiver, handing the
 * captured values to runPageLoad along with four callbacks built here. Item reads return the list
 * captured at construction. Item writes convert pages through toReaderItems before updating
 * itemsState. Chapter reloads go to refreshChapterData with the shared loading, error, page, cache
 * and flag states. Ad slot visibility changes go to handleAdSlot.
 */
package app.drama.ui

import android.app.Activity
import android.content.Context
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import app.ads.AdRepository
import app.ads.AdViewModel
import app.ads.BannerViewModel
import app.drama.state.ViewModelHolder
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope

/**
 * Holds the load's inputs as constructor fields. cancelled is the AtomicBoolean that runPageLoad
 * receives, and requestId may be null, in which case refreshChapterData gets null unchanged.
 */
private class ChapterLoadLambda(
    val bookId: String,
    val chapterId: String,
    val listState: LazyListState,
    val loadedPages: Set<Int>,
    val onLoaded: (
        chapterId: String,
        pages: List<ComicPage>,
    ) -> Unit,
    val cancelled: AtomicBoolean,
    val items: List<ComicPage>,
    val itemsState: MutableState<List<DramaReaderAdapter.Item>>,
    val isLive: Boolean,
    val pendingKeys: HashSet<PageKey>,
    val pageCache: HashMap<Int, List<ComicPage>>,
    val chapterRepo: AdRepository,
    val loadingState: MutableState<Boolean>,
    val requestId: Long?,
    val forceRefresh: Boolean,
    val scope: CoroutineScope,
    val errorState: MutableState<String?>,
    val pageState: MutableState<Pair<String, Int>?>,
    val activity: Activity?,
    val context: Context,
    val chapterRef: String,
    val bannerVm: BannerViewModel,
    val selectedState: MutableState<String>,
    val pageKey: String,
    val pageIndexState: MutableIntState,
    val viewModelHolder: ViewModelHolder,
    val loadingFlag: MutableState<Boolean>,
    val readyFlag: MutableState<Boolean>,
    val refreshingFlag: MutableState<Boolean>,
    val hasNext: Boolean,
    val adVm: AdViewModel,
    val flagState: MutableState<Boolean>,
    val pageCounter: MutableIntState,
) : suspend CoroutineScope.() -> Unit {
    /**
     * refreshChapterData receives the captured scope field, not receiverScope. Each invocation
     * builds fresh callbacks, but they all close over the same fields, so repeated invocations
     * share pendingKeys, pageCache and every state object.
     */
    override suspend fun invoke(receiverScope: CoroutineScope) {
        // notifyVisible is fixed to true. The onAdSlot callback passes hasNext, chapterRepo, adVm,
        // bookId, flagState and pageCounter positionally, ahead of the slot key and visibility
        // flag that runPageLoad supplies.
        runPageLoad(
            bookId = bookId,
            chapterId = chapterId,
            getItems = { items },
            setItems = { itemsState.updateListState(toReaderItems(it)) },
            listState = listState,
            loadedPages = loadedPages,
            onLoaded = onLoaded,
            cancelled = cancelled,
            loadChapter = {
                refreshChapterData(
                    bookId = bookId,
                    forceRefresh = forceRefresh,
                    scope = scope,
                    loadingState = loadingState,
                    errorState = errorState,
                    chapterRepo = chapterRepo,
                    viewModel = viewModelHolder,
                    pageState = pageState,
                    bannerVm = bannerVm,
                    activity = activity,
                    appContext = context,
                    chapterRef = chapterRef,
                    selectedState = selectedState,
                    pageKey = pageKey,
                    itemsState = itemsState,
                    pageIndexState = pageIndexState,
                    isLive = isLive,
                    pendingKeys = pendingKeys,
                    pageCache = pageCache,
                    requestId = requestId,
                    loadingFlag = loadingFlag,
                    readyFlag = readyFlag,
                    refreshingFlag = refreshingFlag,
                )
            },
            onAdSlot = { slotKey, visible ->
                handleAdSlot(
                    hasNext,
                    chapterRepo,
                    adVm,
                    bookId,
                    flagState,
                    pageCounter,
                    slotKey,
                    visible,
                )
            },
            notifyVisible = true,
        )
    }
}
