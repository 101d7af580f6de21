package app.drama.ui

import android.app.Activity
import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import app.ads.BannerScheduleState
import app.ads.PlayerViewModel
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
    private val chapterCache: HashMap<String, ChapterCacheStore.ChapterCache?>,
    private val viewModel: PlayerViewModel,
    private val loadingState: MutableState<Boolean>,
    private val chapterId: Long?,
    private val keyword: String?,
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
    private val itemsState: MutableState<List<CatalogItem2>>,
    private val pageIndexState: MutableIntState,
    private val holder: Mutex,
    private val errorState: MutableState<Boolean>,
    private val progressState: MutableState<Boolean>,
    private val dismissState: MutableState<Boolean>
) {
    /**
     * The comic id is the only value supplied per call; every other argument is fixed when the
     * lambda is built, so all calls share the same state holders.
     */
    suspend operator fun invoke(comid: String) {
        // forceReload is passed in both the first and the last position, so those two arguments
        // always hold the same value.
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
            comid,
            forceReload
        )
    }
}
