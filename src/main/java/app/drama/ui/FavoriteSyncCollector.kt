/*
 * The emitted string is never read, since only its arrival matters. Each event resets the saved
 * detail_vip_sync key to an empty string, empties ComicDetailCache and then reloads through
 * loadChapterAsync.
 */
package app.drama.ui

import androidx.compose.runtime.MutableState
import app.catalog2.ComicDetailCache
import kotlinx.coroutines.flow.FlowCollector

/** 收到同步事件时清空该键和详情缓存，并重新加载详情 */
class FavoriteSyncCollector(
    private val savedState: androidx.lifecycle.SavedStateHandle,
    private val comicId: String,
    private val chapterState: MutableState<DetailViewModel?>,
    private val isFavoriting: MutableState<Boolean>,
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        savedState["detail_vip_sync"] = ""
        ComicDetailCache.clear()
        loadChapterAsync(comicId, chapterState, isFavoriting)
    }
}
