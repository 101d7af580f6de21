/*
 * Feeds PlaybackEvents into an EpisodeIndexCollector while run keeps collecting.
 */
package app.drama.ui

import app.account.PlaybackEvents
import app.ads.PlaybackViewModel

internal class EpisodeIndexSyncJob(private val viewModel: PlaybackViewModel) {
    suspend fun run() {
        PlaybackEvents.events().collect(EpisodeIndexCollector(viewModel))
    }
}
