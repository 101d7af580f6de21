/*
 * Turns one nullable ad state flow per name into a flow of the names whose ads count as shown. The
 * flows are combined, and on each combined emission every name is checked against the state at its
 * own index, so flows and names must line up by position.
 */
package app.drama.ui

import app.ads.NativeAdState
import app.ads.PlaybackViewModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine

private class MatchingNamesFlow(
    private val flows: Array<Flow<NativeAdState?>>,
    private val names: List<String>,
    private val viewModel: PlaybackViewModel,
    private val placementId: String,
    private val drawPlacementCode: Int,
) : Flow<Set<String>> {

    override suspend fun collect(collector: FlowCollector<Set<String>>) {
        // Nothing is emitted until every flow has produced a value; a names list longer than flows
        // would overrun states.
        combine(*flows) { states: Array<NativeAdState?> ->
            buildList {
                for ((index, name) in names.withIndex()) {
                    val state = states[index]
                    // A ready ad counts when the player is visible, otherwise only for this placement.
                    val kept = name.takeIf {
                        when {
                            viewModel.visible && state is NativeAdState.Ready ->
                                true

                            state is NativeAdState.Ready ->
                                state.placementId == placementId &&
                                    state.drawPlacementCode == drawPlacementCode

                            else ->
                                false
                        }
                    }
                    // Building a set drops repeated names, so two entries with one name yield one.
                    if (kept != null) add(kept)
                }
            }.toSet()
        }.collect(collector)
    }
}
