/*
 * Reacts to a stream of chapter page indices. When a new index differs from the selected one, it
 * records the index, empties ComicDetailCache and reloads the chapter through loadChapterAsync
 * with the shared states.
 */
package app.drama.ui

import androidx.compose.runtime.MutableIntState
import app.catalog2.ComicDetailCache

class ChapterPageIndexCollector(
    private val selectedIndex: MutableIntState,
    private val comicId: String,
    private val chapterState: androidx.compose.runtime.MutableState<DetailViewModel?>,
    private val isFavoriting: androidx.compose.runtime.MutableState<Boolean>,
) : kotlinx.coroutines.flow.FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        // An unchanged index does nothing, so there is no cache clear and no reload.
        if (value == selectedIndex.intValue) return
        selectedIndex.intValue = value
        ComicDetailCache.clear()
        loadChapterAsync(
            comicId = comicId,
            chapterState = chapterState,
            isFavoriting = isFavoriting,
        )
    }
}
