/*
 * Handles a sync signal arriving as a string by blanking the "reader_vip_sync" entry in saved
 * state and then calling prefetchPage with every constructor value. The emitted value itself is
 * not used; only its arrival matters. The collector holds no state of its own and runs
 * prefetchPage inside emit, so the upstream waits for it before the next signal.
 */
package app.drama.ui

import android.app.Activity
import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.lifecycle.SavedStateHandle
import app.ads.BannerScheduleViewModel
import app.ads.ChapterStateViewModel
import app.ads.NativeAdSlotViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

/**
 * pageCountState is a MutableIntState here, unlike the MutableState<Int> used by the other
 * collectors for the same-named value.
 */
class SyncCollector(
    private val savedState: SavedStateHandle,
    private val chapterState: ChapterStateViewModel,
    private val sourceKey: String,
    private val bannerViewModel: BannerScheduleViewModel,
    private val adViewModel: NativeAdSlotViewModel,
    private val keepFlag: Boolean,
    private val pendingMap: HashMap<String?, Boolean?>,
    private val pendingSet: HashSet<String?>,
    private val readyFlagA: MutableState<Boolean?>,
    private val readyFlagB: MutableState<Boolean?>,
    private val pairedFlagA: MutableState<Boolean?>,
    private val pairedFlagB: MutableState<Boolean?>,
    private val loadingFlag: MutableState<Boolean?>,
    private val chapterId: Long?,
    private val bookKey: String,
    private val restoreFlag: Boolean,
    private val scope: CoroutineScope,
    private val errorState: MutableState<String?>,
    private val jumpState: MutableState<Pair<String?, String?>>?,
    private val activity: Activity,
    private val context: Context,
    private val sourceUrl: String,
    private val sourceTitle: String,
    private val keepAlive: Boolean,
    private val visibleState: MutableState<List<Int?>>?,
    private val pageIndexState: MutableIntState,
    private val pageCountState: MutableIntState
) : FlowCollector<String> {
    /** 收到同步信号时清除 SavedState 中的标记并重新处理页面。 */
    override suspend fun emit(value: String) {
        // An empty string, not removal, marks the signal handled. Blank values are dropped by
        // NonBlankFlow and SavedNonBlankFlow, so a flow filtered by either does not deliver this
        // reset as another sync. It is cleared before prefetchPage, so a failed or cancelled call
        // does not leave it set.
        savedState["reader_vip_sync"] = ""
        prefetchPage(
            chapterState = chapterState,
            sourceKey = sourceKey,
            bannerViewModel = bannerViewModel,
            adViewModel = adViewModel,
            keepFlag = keepFlag,
            pendingMap = pendingMap,
            pendingSet = pendingSet,
            readyFlagA = readyFlagA,
            readyFlagB = readyFlagB,
            pairedFlagA = pairedFlagA,
            pairedFlagB = pairedFlagB,
            loadingFlag = loadingFlag,
            chapterId = chapterId,
            bookKey = bookKey,
            restoreFlag = restoreFlag,
            scope = scope,
            errorState = errorState,
            jumpState = jumpState,
            activity = activity,
            context = context,
            sourceUrl = sourceUrl,
            sourceTitle = sourceTitle,
            keepAlive = keepAlive,
            visibleState = visibleState,
            pageIndexState = pageIndexState,
            pageCountState = pageCountState
        )
    }
}
