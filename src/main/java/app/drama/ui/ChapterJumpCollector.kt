/*
 * Consumes a pending chapter-jump request delivered as a string. Each emitted value is the target
 * chapter id: the saved-state entry for the request is blanked, then every constructor value is
 * forwarded unchanged to jumpToChapter. The collector keeps no state of its own. It only binds the
 * Compose states, flags, view models and scope that jumpToChapter needs, so the call can be made
 * from a flow collect.
 */
package app.drama.ui

import android.app.Activity
import android.content.Context
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.lifecycle.SavedStateHandle
import app.ads.ChapterStateViewModel
import app.ads.BannerScheduleViewModel
import app.ads.NativeAdSlotViewModel
import kotlinx.coroutines.sync.Mutex
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

/**
 * Every constructor argument is passed through by name, and only value comes from the flow, as
 * targetChapterId. pendingKey is forwarded but is not the key cleared in emit.
 */
class ChapterJumpCollector(
    private val savedState: SavedStateHandle,
    private val pendingKey: String,
    private val listState: LazyListState,
    private val keySet: Set<String?>,
    private val onJump: (String?, String?) -> Unit,
    private val cancelledFlag: AtomicBoolean,
    private val readyFlagA: MutableState<Boolean?>,
    private val readyFlagB: MutableState<Boolean?>,
    private val pendingMap: HashMap<String?, Boolean?>,
    private val flagEnabled: Boolean,
    private val pendingSet: HashSet<String?>,
    private val chapterState: ChapterStateViewModel,
    private val jumpState: MutableState<Pair<String?, String?>>?,
    private val chapterId: Long?,
    private val restoreFlag: Boolean,
    private val scope: CoroutineScope,
    private val loadingFlag: MutableState<Boolean?>,
    private val errorState: MutableState<String?>,
    private val activity: Activity,
    private val context: Context,
    private val sourceUrl: String,
    private val bannerViewModel: BannerScheduleViewModel,
    private val chapterTitleState: MutableState<String>,
    private val chapterTag: String,
    private val pageIndexState: MutableIntState,
    private val secondaryHolder: Mutex,
    private val pageCountState: MutableState<Int>,
    private val visibleState: MutableState<List<Int?>>?,
    private val progressState: MutableState<Float>?,
    private val keepAlive: Boolean,
    private val adViewModel: NativeAdSlotViewModel,
    private val adState: MutableState<Map<String?, String?>>,
    private val adIndexState: MutableIntState
) : FlowCollector<String> {
    /** 清除 SavedState 中的待跳转章节后执行跳转。 */
    override suspend fun emit(value: String) {
        // Writing an empty string keeps the entry present rather than removing it. Blank values
        // are dropped by NonBlankFlow and SavedNonBlankFlow, so a flow filtered by either does not
        // deliver the cleared entry as a new jump. Clearing first means the request is gone even
        // if the jump below fails or is cancelled.
        savedState["reader_pending_chapter_jump"] = ""
        // The jump runs inside emit, so the upstream flow waits until it returns before delivering
        // the next target id.
        jumpToChapter(
            pendingKey = pendingKey,
            listState = listState,
            keySet = keySet,
            onJump = onJump,
            cancelledFlag = cancelledFlag,
            readyFlagA = readyFlagA,
            readyFlagB = readyFlagB,
            pendingMap = pendingMap,
            flagEnabled = flagEnabled,
            pendingSet = pendingSet,
            chapterState = chapterState,
            jumpState = jumpState,
            chapterId = chapterId,
            restoreFlag = restoreFlag,
            scope = scope,
            loadingFlag = loadingFlag,
            errorState = errorState,
            activity = activity,
            context = context,
            sourceUrl = sourceUrl,
            bannerViewModel = bannerViewModel,
            chapterTitleState = chapterTitleState,
            chapterTag = chapterTag,
            pageIndexState = pageIndexState,
            secondaryHolder = secondaryHolder,
            pageCountState = pageCountState,
            visibleState = visibleState,
            progressState = progressState,
            keepAlive = keepAlive,
            adViewModel = adViewModel,
            adState = adState,
            adIndexState = adIndexState,
            targetChapterId = value
        )
    }
}
