/*
 * Starts loading a reader chapter's page by forwarding every argument to startPageLoad and
 * returning its result unchanged.
 */
package app.drama.ui

import android.app.Activity
import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import app.ads.BannerScheduleViewModel
import app.ads.ChapterStateViewModel
import java.util.HashMap

/**
 * chapterRef is declared first but passed last, while the other arguments keep their declared
 * order; any reorder here must match startPageLoad's parameter order.
 */
internal suspend fun readerLoadCoroutine(
    chapterRef: String,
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
): Any? = startPageLoad(
    requestedIdx,
    chapterState,
    bookId,
    visible,
    scope,
    chapterMap,
    pager,
    pagerKey,
    activity,
    context,
    routeKey,
    bannerVm,
    chapterIdx,
    chapterTitle,
    lastKnownIdx,
    chapterRef,
)
