/*
 * Holds a fixed set of caller-owned state and forwards it, together with a comic id given on each
 * call, to requestChapterReward. Only references are stored, so the Compose states, HashSet,
 * HashMap and Mutex that requestChapterReward receives are the same objects the caller holds.
 */
package app.drama.ui

import android.app.Activity
import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import app.ads.BannerScheduleViewModel
import app.ads.ChapterStateViewModel
import app.catalog2.ReaderChapterSlice
import kotlinx.coroutines.sync.Mutex
import java.util.HashMap
import java.util.HashSet
import kotlinx.coroutines.CoroutineScope

/**
 * Lambda wrapper for requesting a chapter from the reward flow.
 */
internal class RefreshLambda(
    private val forceReload: Boolean,
    private val selectedIds: HashSet<String>,
    private val chapterCache: HashMap<String, ChapterCache>,
    private val viewModel: ChapterStateViewModel,
    private val loadingState: MutableState<List<ChapterItem>>,
    private val chapterId: Long?,
    private val keyword: String,
    private val useCache: Boolean,
    private val scope: CoroutineScope,
    private val pageState: MutableState<Int>,
    private val sourceState: MutableState<String?>,
    private val activity: Activity,
    private val context: Context,
    private val chapterTitle: String,
    private val bannerSchedule: BannerScheduleViewModel,
    private val busyState: MutableState<Int>,
    private val sourceId: String,
    private val itemsState: MutableState<List<ReaderChapterSlice>>,
    private val pageIndexState: MutableIntState,
    private val holder: Mutex,
    private val errorState: MutableState<HashSet<String>>,
    private val progressState: MutableState<Boolean>,
    private val dismissState: MutableState<Boolean>
) {
    /**
     * Calls differ only in comid; every other argument is a constructor value, so repeated calls
     * share the same Mutex and collections.
     */
    suspend operator fun invoke(comid: String) {
        // Arguments are matched by position, since no names are used, so their order must follow
        // requestChapterReward's parameter list; forceReload is given both first and last.
        requestChapterReward(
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
            comid,
            forceReload
        )
    }
}
