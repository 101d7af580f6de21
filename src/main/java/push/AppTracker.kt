package push

import kotlinx.coroutines.channels.Channel

/**
 * Holds the URL of a clicked push that could not be opened at once (no NavController yet, or still
 * on splash) and wakes [PendingPushNavigation] when the app enters the main page.
 *
 * [pendingKey] peeks at the URL, [pendingUrl] takes it. [retain] stores a URL without waking the
 * consumer, so a failed jump is retried at the next entry into main rather than in a loop.
 */
internal object AppTracker {
    private val lock = Any()
    private var pending: String? = null
    private val entered = Channel<Unit>(Channel.CONFLATED)

    fun retain(url: String) {
        synchronized(lock) { pending = url }
    }

    fun pendingKey(): String? = synchronized(lock) { pending }

    fun pendingUrl(): String? = synchronized(lock) {
        val url = pending
        pending = null
        url
    }

    /** Drops a wake-up left from an earlier entry, so the retained URL waits for the next one. */
    fun clear() {
        entered.tryReceive()
    }

    /** Called by the splash page right after it navigates to "main". */
    fun onEnterMain() {
        entered.trySend(Unit)
    }

    suspend fun awaitTracking() {
        entered.receive()
    }
}
