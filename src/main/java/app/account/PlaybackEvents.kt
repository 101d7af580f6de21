package app.account

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Episode-index events for the player (collected by EpisodeIndexSyncJob). The last index is
 * replayed to a new collector; a session change clears it so the next account starts clean.
 */
object PlaybackEvents {

    private val episodeIndex = MutableSharedFlow<Int>(replay = 1, extraBufferCapacity = 1)

    fun events(): SharedFlow<Int> = episodeIndex.asSharedFlow()

    @OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
    fun clear() {
        episodeIndex.resetReplayCache()
    }
}
