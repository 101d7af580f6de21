/*
 * Decides when a banner load should start, limiting repeat loads by how far the reader has
 * progressed through chapters. requestBanner clears everything when the banner is hidden or has no
 * placement. Otherwise, under the lock, it rejects the call while a load is running, and after the
 * first success it rejects any bucket not above the highest one already reached. A start records
 * the pending bucket, sets Loading and bumps generation, which observers of these Compose states
 * can act on. The caller then reports the outcome through markReady, markFailed or markIdle, and
 * reset returns every field to its initial value.
 */
package app.ads

import android.app.Activity
import android.util.Log
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel

class BannerScheduleViewModel : ViewModel() {

    /**
     * Set by the first markReady and kept until reset; once true, only a new bucket can start a
     * load.
     */
    private var loaded = false
    /**
     * -1 means no bucket has reached Ready yet.
     */
    private var highestBucket = -1
    private var pendingBucket = -1
    private val state = mutableStateOf<FeedLoadState>(FeedLoadState.Idle)
    /**
     * -1 before any start, so the first start makes it 0.
     */
    private val generationState = mutableIntStateOf(-1)

    var generation: Int
        get() = generationState.intValue
        set(value) {
            generationState.intValue = value
        }

    var loadState: FeedLoadState
        get() = state.value
        set(value) {
            state.value = value
        }

    /**
     * Starts a banner load; after the first successful load a new one only starts
     * once the chapter count reaches a higher bucket (two chapters per bucket).
     */
    fun requestBanner(
        activity: Activity?,
        chapterCount: Int,
        placementId: String,
        visibleForPrefs: Boolean
    ) {
        if (!visibleForPrefs || placementId.isBlank()) {
            reset()
            return
        }
        if (activity == null) return
        // Two chapters share a bucket, for example counts 4 and 5 both give bucket 2.
        val bucket = chapterCount / 2
        val shouldStart: Boolean = synchronized(this) {
            if (state.value is FeedLoadState.Loading) return@synchronized false
            if (loaded) {
                // Example: highestBucket 1 and chapterCount 4 give bucket 2, which passes;
                // chapterCount 3 gives bucket 1, which does not. Counts 0 and 1 give bucket 0 and
                // never pass.
                val newBucket = bucket > highestBucket && bucket >= 1
                if (!newBucket) return@synchronized false
            }
            // highestBucket only takes this value in markReady, so after markFailed the same
            // bucket can start again.
            pendingBucket = bucket
            state.value = FeedLoadState.Loading
            generationState.intValue += 1
            true
        }
        if (shouldStart) {
            Log.i(TAG, "调度横幅广告加载 placementId=$placementId gen=${generationState.intValue} chapterCount=$chapterCount bucket=$bucket")
        }
    }

    fun markReady() {
        synchronized(this) {
            if (!loaded) {
                loaded = true
            }
            if (pendingBucket >= 0) {
                // maxOf keeps highestBucket from moving down.
                highestBucket = maxOf(highestBucket, pendingBucket)
            }
            state.value = FeedLoadState.Ready
        }
    }

    fun markIdle() {
        synchronized(this) {
            state.value = FeedLoadState.Idle
        }
    }

    fun markFailed() {
        synchronized(this) {
            state.value = FeedLoadState.Failed
        }
    }

    /**
     * Stays true after any success, even after markFailed or markIdle, until reset.
     */
    fun isBusy(): Boolean = synchronized(this) {
        loaded || state.value is FeedLoadState.Loading || state.value is FeedLoadState.Ready
    }

    fun reset() {
        synchronized(this) {
            loaded = false
            highestBucket = -1
            pendingBucket = -1
            state.value = FeedLoadState.Idle
            generationState.intValue = -1
        }
    }

    public override fun onCleared() {
        reset()
    }

    companion object {
        private const val TAG = "DukeAds"
    }
}
