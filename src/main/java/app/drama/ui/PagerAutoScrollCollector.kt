/*
 * Receives pairs of first-visible index and total item count. When the user nears the end, it
 * calls launchDelayedHideEntry with the shared flags and scope. Nothing fires while autoScroll is
 * off, a collection is selected or a pull refresh is running. The threshold depends on listLayout.
 */
package app.drama.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

internal class PagerAutoScrollCollector(
    private val autoScroll: Boolean,
    private val collectionSelected: MutableState<Boolean>,
    private val pullRefreshing: MutableState<Boolean>,
    private val listLayout: MutableState<Boolean>,
    private val scope: CoroutineScope,
) : FlowCollector<Pair<Int, Int>> {
    override suspend fun emit(value: Pair<Int, Int>) {
        val (firstVisibleItemIndex, totalItemsCount) = value
        if (!autoScroll || collectionSelected.value || pullRefreshing.value) return
        // An empty list never triggers the call.
        if (totalItemsCount == 0) return
        // Fires once the first visible item comes within the last few items of the list.
        val threshold = if (listLayout.value) 4 else 6
        // Example: a grid of 20 items gives a threshold of 6, so any index of 14 or higher fires.
        // Because of coerceAtLeast(0), a list shorter than the threshold fires from index 0.
        if (firstVisibleItemIndex >= (totalItemsCount - threshold).coerceAtLeast(0)) {
            launchDelayedHideEntry(
                autoScroll = autoScroll,
                scope = scope,
                collectionSelected = collectionSelected,
                pullRefreshing = pullRefreshing,
            )
        }
    }
}
