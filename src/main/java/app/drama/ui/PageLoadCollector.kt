/*
 * Loads the next search page when true is collected, appending only unseen episodes to the shared
 * list. Guards run first and stop on false, when isEnabledState fails, while loadingFlag is set,
 * or when the page counter is 1 or below. loadingFlag is raised before the fetch and lowered in
 * finally, so emissions during a load are skipped.
 */
package app.drama.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import app.drama.DramaEpisode
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.FlowCollector

private class PageLoadCollector(
    private val keyword: String,
    private val enabledState: MutableState<Boolean>,
    private val loadingFlag: MutableState<Boolean>,
    private val currentPage: MutableIntState,
    private val episodes: MutableState<List<DramaEpisode>>,
) : FlowCollector<Boolean> {

    private suspend fun refreshPages(shouldRefresh: Boolean) {
        if (!shouldRefresh) return

        if (!isEnabledState(
                enabledState = enabledState,
            )
        ) return

        if (isLoadingState(loadingFlag)) return

        if (readIntState(currentPage) <= 1) return

        setFlagAndUpdate(
            flag = loadingFlag,
            value = true,
        )

        val action =
            readEpisodes(episodes).size
        // Example: page 3 with 45 episodes listed fetches p = 3, size 30, skip 45, and on success
        // moves the counter to 4.
        val extraPage =
            readIntState(currentPage)

        try {
            val result: DramaPage =
                fetchPage(
                    keyword = keyword,
                    p = extraPage,
                    size = 30,
                    skip = action,
                )

            // Only episodes whose ids are not in the list yet are appended.
            val knownIds =
                readEpisodes(episodes).map {
                    it.id
                }.toSet()

            val newList =
                readEpisodes(episodes) + result.episodes.filter {
                    it.id !in knownIds
                }

            setEpisodes(episodes, newList)

            // hasMore from the result decides whether later emissions may load again.
            setEnabledState(enabledState, result.hasMore)

            setIntState(currentPage, extraPage + 1)
        } catch (e: CancellationException) {
            // Rethrown so cancellation still stops the coroutine instead of being swallowed by the
            // catch below.
            throw e
        } catch (e: Throwable) {
            // A failed page load leaves the list and the page as they are.
        } finally {
            setFlagAndUpdate(
                flag = loadingFlag,
                value = false,
            )
        }
    }

    override suspend fun emit(value: Boolean) {
        refreshPages(value)
    }
}
