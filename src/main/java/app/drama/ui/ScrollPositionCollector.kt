/*
 * Reacts to scroll-position values by deciding whether to run onPositionChanged. Each emission
 * first records the value in rewardCount, then passes a chain of early exits: a time gate in
 * throttleState, an empty chapter list, readyFlag, the paired flags, and a missing anchor from
 * findScrollTarget. For the anchored chapter it computes checkPageReady and forwards the whole
 * bound state to onPositionChanged only if checkRewardsReady accepts it. rewardCount is the only
 * value written directly here, and it holds the last emitted position.
 */
package app.drama.ui

import android.app.Activity
import android.content.Context
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import app.ads.BannerScheduleViewModel
import app.ads.ChapterStateViewModel
import app.ads.NativeAdSlotViewModel
import app.catalog2.ReaderChapterSlice
import app.navigation.ComicNavigation
import kotlinx.coroutines.sync.Mutex
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

class ScrollPositionCollector(
    private val items: List<ComicChapterUiModel?>,
    private val chapters: List<ReaderChapterSlice?>,
    private val listState: LazyListState,
    private val throttleState: MutableState<Long>,
    private val rewardCount: MutableIntState,
    private val readyFlag: MutableState<Boolean?>,
    private val pairedFlagA: MutableState<Boolean?>,
    private val pairedFlagB: MutableState<Boolean?>,
    private val readyCheckEnabled: Boolean,
    private val viewModelHolder: Mutex,
    private val cancelledFlag: AtomicBoolean,
    private val pendingSet: HashSet<String?>,
    private val pendingMap: HashMap<String?, Boolean?>,
    private val chapterState: ChapterStateViewModel,
    private val chapterId: Long?,
    private val bookKey: String,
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
    private val pageCountState: MutableState<Int>,
    private val pageIndexState: MutableIntState,
    private val secondaryHolder: Mutex,
    private val jumpState: MutableState<Pair<String?, String?>>?,
    private val visibleState: MutableState<List<Int?>>?,
    private val progressState: MutableState<Float>?,
    private val keepSet: Set<String?>,
    private val keepAlive: Boolean,
    private val adViewModel: NativeAdSlotViewModel,
    private val adState: MutableState<Map<String?, String?>>,
    private val adIndexState: MutableIntState
) : FlowCollector<Int> {
    /** 滚动位置变化时先节流，再检查状态并触发位置更新。 */
    override suspend fun emit(value: Int) {
        // throttleState holds a wall-clock time in milliseconds, and emissions are ignored
        // entirely until it passes, including the rewardCount update below. Example: with
        // throttleState at 5000 and the clock at 4990, the value is dropped. throttleState is also
        // handed to onPositionChanged.
        if (System.currentTimeMillis() < throttleState.value) return
        // The old position is read before it is overwritten so checkRewardsReady can compare
        // against it. The write happens even when a later check returns early, so the next
        // emission compares against this value.
        val previousVisibleIndex: Int = rewardCount.intValue
        rewardCount.intValue = value
        // With no chapters there is nothing to anchor to, but the position has already been
        // recorded above.
        if (chapters.isEmpty()) return
        // Only an explicit true stops processing; false and null both continue.
        if (readyFlag.value == true) return
        if (isPairedFlagSet(pairedFlagA, pairedFlagB)) return
        // The anchor comes from the live listState, not from the emitted value, which only feeds
        // rewardCount and the previous-index comparison.
        val anchor: ViewportAnchoredChapter = findScrollTarget(listState = listState, items = items) ?: return
        val chapterId: String = anchor.chapterId
        // The lookup and checkPageReady both use this single snapshotList result, while
        // onPositionChanged later receives chapters itself.
        val chapterSnapshot = chapters.snapshotList()
        val chapter: ReaderChapterSlice? = chapterSnapshot
            .find { chapter ->
                ComicNavigation.sameChapter(
                    chapter = chapter.chapterId,
                    requestedChapterId = chapterId
                )
            }
        // shouldNotify is computed before the rewards check, so checkPageReady runs on every
        // emission that reaches this point, even when that check then fails.
        val shouldNotify: Boolean = checkPageReady(
            readyCheckEnabled = readyCheckEnabled,
            chapterId = chapterId,
            chapters = chapterSnapshot
        )
        if (!checkRewardsReady(
                listState = listState,
                items = items,
                chapterId = chapterId,
                previousIndex = previousVisibleIndex,
                shouldNotify = shouldNotify
            )
        ) {
            return
        }
        // chapterId here is the constructor's Long? via this.chapterId. The local anchor id string
        // shadows it inside emit and is not passed on.
        onPositionChanged(
            viewModelHolder = viewModelHolder,
            items = items,
            chapters = chapters,
            listState = listState,
            cancelledFlag = cancelledFlag,
            readyCheckEnabled = readyCheckEnabled,
            pendingSet = pendingSet,
            readyFlag = readyFlag,
            pairedFlagA = pairedFlagA,
            pairedFlagB = pairedFlagB,
            throttleState = throttleState,
            pendingMap = pendingMap,
            chapterState = chapterState,
            chapterId = this.chapterId,
            bookKey = bookKey,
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
            pageCountState = pageCountState,
            pageIndexState = pageIndexState,
            secondaryHolder = secondaryHolder,
            jumpState = jumpState,
            visibleState = visibleState,
            progressState = progressState,
            keepSet = keepSet,
            keepAlive = keepAlive,
            adViewModel = adViewModel,
            adState = adState,
            adIndexState = adIndexState
        )
    }
}
