/*
 * Takes a comma-separated list of chapter ids and calls loadChapterIfNeeded, one id at a time in
 * list order, for each id that passes matchesItem and for which hasValue reports nothing yet. All
 * other ids are skipped without stopping the loop.
 */
package app.drama.ui

import android.app.Activity
import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import app.ads.ChapterStateViewModel
import app.ads.NativeAdSlotViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

class TagListCollector(
    private val chapterState: ChapterStateViewModel,
    private val valueState: MutableState<String?>,
    private val keepFlagA: Boolean,
    private val keepFlagB: Boolean,
    private val sourceA: String,
    private val sourceB: String,
    private val adViewModel: NativeAdSlotViewModel,
    private val scope: CoroutineScope,
    private val countState: MutableIntState,
    private val activity: Activity,
    private val context: Context,
    private val pageIndex: Int
) : FlowCollector<String> {
    /** 按逗号拆分并加载尚未记录的章节。 */
    override suspend fun emit(value: String) {
        // An empty string yields no work; a string of only commas also does nothing, because every
        // piece is empty.
        if (value.length == 0) return
        for (element in value.split(',')) {
            // Example: "7,,9" splits into "7", "" and "9", and the empty piece is skipped. Pieces
            // are not trimmed, so " 9" keeps its leading space when passed to matchesItem and
            // hasValue.
            if (element.length == 0 ||
                !app.drama.ui.matchesItem(chapterState = chapterState, chapterId = element) ||
                app.drama.ui.hasValue(valueState = valueState, key = element)
            ) continue
            app.drama.ui.loadChapterIfNeeded(
                keepFlagA = keepFlagA,
                keepFlagB = keepFlagB,
                sourceA = sourceA,
                sourceB = sourceB,
                chapterState = chapterState,
                adViewModel = adViewModel,
                scope = scope,
                valueState = valueState,
                countState = countState,
                activity = activity,
                context = context,
                pageIndex = pageIndex,
                chapterId = element
            )
        }
    }
}
