/*
 * Returned from a Compose DisposableEffect. When the effect leaves composition or its keys change,
 * dispose may refresh the chapter list through refreshChapterList, passing on the captured list,
 * scroll, loader and selection states.
 */
package app.drama.ui

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

class ScrollDisposableEffect(
    private val restoredFromSavedScroll: Boolean,
    private val savedScrollRestored: java.util.concurrent.atomic.AtomicBoolean,
    private val comicId: String,
    private val guessYouLikeLoader: app.catalog2.GuessYouLikeLoader,
    private val listState: LazyListState,
    private val isRefreshingState: MutableState<Boolean>,
    private val chapterList: MutableState<List<*>?>,
    private val selectedIndex: MutableIntState,
    private val chapterState: MutableState<DetailViewModel?>,
) : androidx.compose.runtime.DisposableEffectResult {
    override fun dispose() {
        // Refreshes only when the screen did not start from a saved scroll and no saved scroll has
        // been restored since. The AtomicBoolean is read at dispose time, so a restore after
        // construction still prevents the refresh.
        if (!restoredFromSavedScroll && !savedScrollRestored.get()) {
            refreshChapterList(
                comicId = comicId,
                guessYouLikeLoader = guessYouLikeLoader,
                listState = listState,
                isRefreshingState = isRefreshingState,
                chapterList = chapterList,
                selectedIndex = selectedIndex,
                chapterState = chapterState,
            )
        }
    }
}
