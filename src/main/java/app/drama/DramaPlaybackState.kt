/*
 * Holds process-wide playback bookkeeping. Watched time accumulates until it reaches 180,000 ms,
 * then one feed slot key is queued and counting stops until resetTimer clears the trigger. The
 * queue size is mirrored into a Compose int state, so UI that reads getQueueSize recomposes when
 * keys are queued or polled. resetState clears the timer, queue and episode, but keeps slotCounter
 * and the registered slot keys.
 */
package app.drama

import androidx.compose.runtime.mutableIntStateOf

object DramaPlaybackState {
    private var playedMillis = 0L
    private var isTriggered = false
    private var slotCounter = 0
    private val queueSizeState = mutableIntStateOf(0)
    private val queue = ArrayDeque<String>()
    private val slotKeys = mutableSetOf<String>()
    private var currentEpisodeId: String? = null

    // Emits a new feed slot key once three minutes of playback have accumulated.
    fun trackWatchTime(deltaMillis: Long): List<String> {
        if (deltaMillis <= 0L || isTriggered) return emptyList()
        playedMillis += deltaMillis
        if (playedMillis < 180_000L) return emptyList()
        playedMillis = 0L
        isTriggered = true
        // slotCounter is pre-incremented, so the first key is "drama|feed|1", and the queued entry
        // reuses the same number.
        val keys = listOf("drama|feed|${++slotCounter}")
        queue.addLast("drama|feed|${slotCounter}")
        setQueueSize(queue.size)
        return keys
    }

    fun getQueue(): List<String> = queue.toList()

    fun getQueueSize(): Int = queueSizeState.intValue

    fun registerSlot(slotKey: String): Boolean {
        // Returns false for a key that was already registered, so each key is accepted once.
        return slotKeys.add(slotKey)
    }

    fun resetTimer() {
        playedMillis = 0L
        isTriggered = false
    }

    fun setEpisode(episodeId: String) {
        // Time is zeroed only when switching from one known episode to a different one, so the
        // first call and repeated calls with the same id keep the accumulated time.
        if (currentEpisodeId != null && currentEpisodeId != episodeId) {
            playedMillis = 0L
        }
        currentEpisodeId = episodeId
    }

    fun peekFirst(): String? {
        return queue.firstOrNull()
    }

    fun pollQueue(): String? {
        val first = queue.removeFirstOrNull() ?: return null
        setQueueSize(queue.size)
        return first
    }

    fun setQueueSize(size: Int) {
        queueSizeState.intValue = size
    }

    fun resetState() {
        playedMillis = 0L
        isTriggered = false
        queue.clear()
        setQueueSize(0)
        currentEpisodeId = null
    }
}
