/*
 * Renders one ranking row of a lazy list from a fixed item list and a set of shared Compose
 * states. `renderItem` picks the comic at the given index and passes it, its rank and the current
 * rank type to `RankingsComicRowWrapper`. A click hands every held state, together with the
 * comic's id, to `onRankingItemClick`.
 */
package app.drama.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import app.rankings.RankType
import app.rankings.RankingsComicItem

class LazyListItemRenderer(
    private val items: List<RankingsComicItem>,
    private val rankTypeState: MutableState<RankType>,
    private val pageIndex: MutableIntState,
    private val listState: LazyListState,
    private val navController: NavController,
    private val loadingState: MutableState<Boolean>,
    private val loadingIndex: MutableIntState,
    private val loadedState: MutableState<Boolean>,
    private val errorState: MutableState<Boolean>
) {
    @Composable
    fun renderItem(scope: LazyItemScope, index: Int) {
        // The index must lie within `items`; otherwise the list lookup throws
        // `IndexOutOfBoundsException`.
        val comic = items[index]
        val rank = comic.rank
        // `getRankType` reads `rankTypeState` while composing, so a change to the rank type
        // recomposes the row with the new value.
        RankingsComicRowWrapper(
            comic = comic,
            rank = rank,
            rankType = getRankType(rankTypeState),
            onClick = {
                onRankingItemClick(navController, listState, rankTypeState, pageIndex, loadingState, loadingIndex, loadedState, errorState, comic.id)
            }
        )
    }
}
