/*
 * Gathers the screen state a catalog list needs and, when invoked, hands it to runLoadPipeline as
 * three callbacks. One writes prepared items into itemsState, one requests a chapter for a comic
 * id through requestChapterRewardWithDefaults, and one forwards search results to
 * updateFromSearch. Apart from setting itemsState in the first callback, the class only passes its
 * fields on to other functions.
 */
package app.drama.ui

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import android.app.Activity
import android.content.Context
import app.ads.BannerScheduleState
import app.ads.NativeAdSlotState
import app.ads.PlayerViewModel
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.CoroutineScope
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Lambda that loads catalog page items.
 */
internal class ListLoadLambda(
    private val keyword: String?,
    private val tag: String,
    private val listState: LazyListState,
    private val excluded: Set<String>,
    private val onPageLoaded: ((page: Int, hasMore: Boolean) -> Unit)?,
    private val loadingFlag: AtomicBoolean,
    private val items: List<CatalogItem2>,
    private val itemsState: MutableState<List<CatalogItem2>>,
    private val forceReload: Boolean,
    private val selectedIds: HashSet<String>,
    private val chapterCache: HashMap<String, ChapterCacheStore.ChapterCache?>,
    private val viewModel: PlayerViewModel,
    private val loadingState: MutableState<Boolean>,
    private val chapterId: Long?,
    private val useCache: Boolean,
    private val scope: CoroutineScope,
    private val pageState: MutableState<Int?>,
    private val sourceState: MutableState<String?>,
    private val activity: Activity,
    private val context: Context,
    private val chapterTitle: String,
    private val bannerSchedule: BannerScheduleState,
    private val busyState: MutableState<Boolean>,
    private val sourceId: String,
    private val pageIndexState: MutableIntState,
    private val holder: Mutex,
    private val errorState: MutableState<Boolean>,
    private val progressState: MutableState<Boolean>,
    private val dismissState: MutableState<Boolean>,
    private val isFirstLoad: Boolean,
    private val adSlots: NativeAdSlotState,
    private val toastState: MutableState<String>,
    private val pageIndexState2: MutableIntState
) {
    // The callbacks are built fresh on each invocation, and invoke returns only after
    // runLoadPipeline does.
    suspend operator fun invoke() {
        // Each delivered batch goes through prepareItems before it is stored, so itemsState holds
        // the prepared list, not the raw one.
        val loaded: (List<CatalogItem2>) -> Unit = { newItems ->
            itemsState.setListState(prepareItems(newItems))
        }
        // Captures every constructor field, so the pipeline supplies only a comic id.
        val openPlayer: suspend (String) -> Unit = { comicId ->
            requestChapterRewardWithDefaults(
                forceReload,
                selectedIds,
                chapterCache,
                viewModel,
                loadingState,
                chapterId,
                keyword,
                useCache,
                scope,
                pageState,
                sourceState,
                activity,
                context,
                chapterTitle,
                bannerSchedule,
                busyState,
                sourceId,
                itemsState,
                pageIndexState,
                holder,
                errorState,
                progressState,
                dismissState,
                comicId,
                forceReload
            )
        }
        // Adapts updateFromSearch to a two-argument callback: isFirstLoad, viewModel, adSlots,
        // keyword, toastState and pageIndexState2 are fixed, and the pipeline supplies the query
        // and the hasMore flag.
        val persist: (String, Boolean) -> Unit = { query, hasMore ->
            updateFromSearch(isFirstLoad, viewModel, adSlots, keyword, toastState, pageIndexState2, query, hasMore)
        }
        // items goes in wrapped in a supplier lambda and openPlayer in a second lambda, while the
        // caller's loadingFlag and the possibly null onPageLoaded pass through as they are.
        runLoadPipeline(
            keyword,
            tag,
            { items },
            loaded,
            listState,
            excluded,
            onPageLoaded,
            loadingFlag,
            { comicId -> openPlayer(comicId) },
            onSearchResult = persist
        )
    }
}
