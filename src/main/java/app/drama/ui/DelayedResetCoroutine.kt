/*
 * Reloads comics with HistoryManager.loadComics, then calls setRefreshing to set the refreshing
 * flag to false once that call returns.
 */
package app.drama.ui

import androidx.compose.runtime.MutableState
import app.reading.HistoryManager
import kotlinx.coroutines.CoroutineScope

private class DelayedResetCoroutine(
    private val refreshing: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        HistoryManager.loadComics()
        setRefreshing(refreshing, false)
    }
}
