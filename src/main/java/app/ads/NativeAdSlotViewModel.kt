/*
 * Manages native ad slots by string key, each with a state flow, the latest requested FeedRequest,
 * a stash of detached views and a remembered height. loadAd decides under the lock whether to
 * start a request and moves the slot to Loading. The loader callbacks keep the result only if the
 * slot is still Loading and its stored request matches. If a newer request has been stored, they
 * destroy or drop the result and issue that request. closeSlot, resetSlot, failSlot and releaseAll
 * destroy any Ready ad and drop stashed views, while stashSlotViews and restoreSlotViews move a
 * slot's child views out to a per-slot FrameLayout and back into a new container. All four maps
 * are guarded by synchronized(this).
 */
package app.ads

import android.app.Activity
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.ViewModel
import com.velrilio.sdk.natives.WMNativeAd
import com.velrilio.sdk.natives.WMNativeAdData
import java.lang.ref.WeakReference
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import ad.nativeview.NativeAdUtils
import ad.nativeview.NativeFeedLoader

/** Holds one native ad slot per key built by [buildKey]. */
class NativeAdSlotViewModel : ViewModel() {

    /**
     * A key keeps the same flow across state changes, so collectors from observeSlot see every
     * update until releaseAll clears the map.
     */
    private val slotStates = mutableMapOf<String, MutableStateFlow<NativeAdState>>()
    /**
     * The latest wanted request per slot, which the callbacks compare against the placement and
     * code they were issued for.
     */
    private val slotRequests = mutableMapOf<String, FeedRequest>()
    private val slotGroups = mutableMapOf<String, FrameLayout>()
    private val slotHeights = mutableMapOf<String, Int>()

    fun getSlotState(slotKey: String): NativeAdState = synchronized(this) {
        // An unknown key reads as Idle without creating a flow, unlike observeSlot.
        slotStates[slotKey]?.value ?: NativeAdState.Idle
    }

    fun observeSlot(slotKey: String): StateFlow<NativeAdState> {
        val flow = synchronized(this) {
            slotStates.getOrPut(slotKey) { MutableStateFlow(NativeAdState.Idle) }
        }
        return flow.asStateFlow()
    }

    fun loadAd(
        activity: Activity,
        slotKey: String,
        placementId: String,
        drawPlacementCode: Int = 2,
        forceLoad: Boolean = false,
        skipIfFailed: Boolean = true
    ) {
        if (placementId.isBlank()) {
            return
        }
        val existing = getSlotState(slotKey)
        // With forceLoad, a slot already Ready for the same placement and code returns before its
        // stored request is replaced. Without forceLoad, the same case is caught in the Ready
        // branch below, after the request has been rewritten with this activity.
        if (forceLoad && existing is NativeAdState.Ready &&
            existing.placementId == placementId &&
            existing.drawPlacementCode == drawPlacementCode
        ) {
            return
        }
        val flow = synchronized(this) {
            slotStates.getOrPut(slotKey) { MutableStateFlow(NativeAdState.Idle) }
        }
        val shouldRequest = synchronized(this) {
            val activeRequest = slotRequests[slotKey]
            // With skipIfFailed true, a failed slot whose stored request already matches is not
            // retried.
            if (skipIfFailed && flow.value is NativeAdState.Failed &&
                activeRequest != null &&
                activeRequest.matches(placementId, drawPlacementCode)
            ) {
                false
            } else {
                // Stored even when no load starts here, for example while Loading. An in-flight
                // callback for an older placement then sees a mismatch and requests this one
                // instead.
                slotRequests[slotKey] = FeedRequest(placementId, drawPlacementCode, WeakReference(activity))
                when (val currentState = flow.value) {
                    is NativeAdState.Ready -> {
                        if (currentState.placementId == placementId &&
                            currentState.drawPlacementCode == drawPlacementCode
                        ) {
                            return@synchronized false
                        }
                        // Ready with a different placement or code: its views and ad are released
                        // before reloading.
                        clearSlotViews(slotKey)
                        destroyLoadedAd(currentState)
                        flow.value = NativeAdState.Idle
                    }
                    NativeAdState.Loading -> return@synchronized false
                    // UserDismissed blocks every load, whatever the flags, until resetSlot,
                    // failSlot or releaseAll changes or drops the state.
                    NativeAdState.UserDismissed -> return@synchronized false
                    NativeAdState.Idle, NativeAdState.Failed -> Unit
                }
                // Only Idle or Failed reach this point, since a Ready slot was set to Idle above.
                if (flow.value == NativeAdState.Idle || flow.value == NativeAdState.Failed) {
                    flow.value = NativeAdState.Loading
                    true
                } else {
                    false
                }
            }
        }
        if (!shouldRequest) {
            return
        }
        // Only the call that moved the slot to Loading gets here, so concurrent loadAd calls for
        // one key issue one request.
        requestNativeAd(activity, slotKey, placementId, drawPlacementCode)
    }

    /** Releases a ready ad and marks the slot as dismissed by the user. */
    fun closeSlot(slotKey: String) {
        synchronized(this) {
            // With the request removed, an ad that arrives later for this slot is destroyed rather
            // than shown.
            slotRequests.remove(slotKey)
            clearSlotViews(slotKey)
            val flow = slotStates[slotKey] ?: return
            val current = flow.value
            if (current is NativeAdState.Ready) {
                destroyLoadedAd(current)
                flow.value = NativeAdState.UserDismissed
            }
        }
    }

    fun resetSlot(slotKey: String) {
        synchronized(this) {
            slotRequests.remove(slotKey)
            clearSlotViews(slotKey)
            val flow = slotStates[slotKey] ?: return
            // destroyLoadedAd ignores states other than Ready, so any state can be passed.
            destroyLoadedAd(flow.value)
            flow.value = NativeAdState.Idle
        }
    }

    fun failSlot(slotKey: String) {
        synchronized(this) {
            slotRequests.remove(slotKey)
            clearSlotViews(slotKey)
            val flow = slotStates[slotKey] ?: return
            destroyLoadedAd(flow.value)
            flow.value = NativeAdState.Failed
        }
    }

    fun restoreSlotViews(slotKey: String, container: FrameLayout): Boolean {
        // Removing the stash means its views can be restored only once; false means nothing was
        // moved.
        val composer = synchronized(this) { slotGroups.remove(slotKey) } ?: return false
        if (composer.childCount == 0) return false
        // Children are copied to a list first because removing them shifts the indexes.
        val children = (0 until composer.childCount).map { composer.getChildAt(it) }
        children.forEach {
            (it.parent as? ViewGroup)?.removeView(it)
            container.addView(it)
        }
        return true
    }

    fun stashSlotViews(slotKey: String, container: FrameLayout) {
        if (container.childCount == 0) return
        // A height is only recorded once the container has been laid out; otherwise the previous
        // value stays.
        if (container.height > 0) {
            synchronized(this) {
                slotHeights[slotKey] = container.height
            }
        }
        val composer = synchronized(this) {
            slotGroups.getOrPut(slotKey) { FrameLayout(container.context) }
        }
        // Clears any earlier stash so that only the latest views are kept.
        composer.removeAllViews()
        val children = (0 until container.childCount).map { container.getChildAt(it) }
        children.forEach {
            container.removeView(it)
            composer.addView(it)
        }
    }

    fun getSlotHeight(slotKey: String): Int = synchronized(this) {
        slotHeights[slotKey] ?: 0
    }

    fun releaseAll() {
        val flows = synchronized(this) {
            // Flows are copied and the maps cleared under the lock, and their ads are destroyed
            // after it is released.
            val list = slotStates.values.toList()
            slotStates.clear()
            slotRequests.clear()
            slotGroups.values.forEach { it.removeAllViews() }
            slotGroups.clear()
            slotHeights.clear()
            list
        }
        flows.forEach { destroyLoadedAd(it.value) }
        NativeAdUtils.clearAll()
    }

    public override fun onCleared() {
        releaseAll()
    }

    private fun clearSlotViews(slotKey: String) {
        // Used only inside synchronized(this) blocks, so it takes no lock of its own.
        slotGroups.remove(slotKey)?.removeAllViews()
        slotHeights.remove(slotKey)
    }

    private fun destroyLoadedAd(state: NativeAdState) {
        if (state !is NativeAdState.Ready) return
        NativeAdUtils.unbindAd(state.data)
        // Each destroy is wrapped separately, so a throw from one does not skip the other.
        runCatching { state.data.destroy() }
        runCatching { state.nativeAd.destroy() }
    }

    private fun requestNativeAd(activity: Activity, slotKey: String, placementId: String, drawPlacementCode: Int) {
        // The callbacks carry the placement and code of this call, so the result can be checked
        // against the slot's request when it arrives.
        NativeFeedLoader.loadNativeAd(activity, placementId, slotKey,
            onSuccess = { nativeAd, data ->
                onNativeAdReady(slotKey, placementId, drawPlacementCode, nativeAd, data as WMNativeAdData)
            },
            onError = {
                onNativeAdUnavailable(slotKey, placementId, drawPlacementCode)
            }
        )
    }

    private fun retryLoad(slotKey: String, request: FeedRequest) {
        val nextActivity = request.activityRef.get()
        // The stored activity may be gone; without a live one, a slot still Loading becomes Failed
        // instead of retrying.
        if (nextActivity != null && !nextActivity.isFinishing && !nextActivity.isDestroyed) {
            requestNativeAd(nextActivity, slotKey, request.placementId, request.drawPlacementCode)
        } else {
            synchronized(this) {
                slotStates[slotKey]?.let { flow ->
                    if (flow.value is NativeAdState.Loading) flow.value = NativeAdState.Failed
                }
            }
        }
    }

    private fun onNativeAdUnavailable(slotKey: String, placementId: String, drawPlacementCode: Int) {
        val nextRequest = synchronized(this) {
            val flow = slotStates[slotKey] ?: return
            if (flow.value !is NativeAdState.Loading) {
                return
            }
            val pending = slotRequests[slotKey]
            // A mismatch means loadAd stored a newer request during this load. Example: A is
            // loading, loadAd with B stores B, then A fails, so B is requested and the state stays
            // Loading.
            if (pending != null && !pending.matches(placementId, drawPlacementCode)) {
                pending
            } else {
                flow.value = NativeAdState.Failed
                null
            }
        }
        nextRequest?.let { retryLoad(slotKey, it) }
    }

    private fun onNativeAdReady(
        slotKey: String,
        placementId: String,
        drawPlacementCode: Int,
        nativeAd: WMNativeAd,
        data: WMNativeAdData
    ) {
        val nextRequest = synchronized(this) {
            // Decided under the lock, and any retry is issued after it is released.
            replaceLoadedAd(slotKey, placementId, drawPlacementCode, nativeAd, data)
        }
        nextRequest?.let { retryLoad(slotKey, it) }
    }

    private fun replaceLoadedAd(
        slotKey: String,
        placementId: String,
        drawPlacementCode: Int,
        nativeAd: WMNativeAd,
        data: WMNativeAdData
    ): FeedRequest? {
        val flow = slotStates[slotKey]
        val activeRequest = slotRequests[slotKey]
        val requestMatches = activeRequest?.matches(placementId, drawPlacementCode) == true
        // Kept only if still Loading with a matching request. For example, after closeSlot removes
        // the request, the arriving ad is destroyed and nothing is retried.
        if (flow != null && flow.value is NativeAdState.Loading && requestMatches) {
            flow.value = NativeAdState.Ready(nativeAd, data, placementId, drawPlacementCode)
            return null
        }
        runCatching { data.destroy() }
        runCatching { nativeAd.destroy() }
        // A retry happens only when the slot is still Loading and a different request is stored.
        return if (flow != null && flow.value is NativeAdState.Loading &&
            activeRequest != null && !requestMatches
        ) {
            activeRequest
        } else {
            null
        }
    }

    companion object {
        /**
         * Both ids are trimmed, so buildKey(" 12 ", "7") gives "12|7".
         */
        fun buildKey(comicId: String, chapterId: String): String =
            "${comicId.trim()}|${chapterId.trim()}"
    }
}
