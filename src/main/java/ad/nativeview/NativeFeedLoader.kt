/*
 * Requests one native feed ad and hands its first data item to onSuccess on the UI thread, or
 * calls onError, at most one of the two and at most once. Two paths race to finish: the SDK
 * listener and a 100 ms polling chain on a main-looper Handler that reads nativeADDataList
 * directly. Both share per-load flags. completed is set only by abortLoad and blocks further
 * delivery. delivered is claimed by compareAndSet before either callback runs. Clearing the
 * Handler's messages ends the poll. The first poll is queued before loadAd is called.
 */
package ad.nativeview

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import com.velrilio.sdk.natives.WMNativeAd
import com.velrilio.sdk.natives.WMNativeAdRequest
import java.util.concurrent.atomic.AtomicBoolean

/**
 * ToBid 原生信息流广告加载器。通过 `WMNativeAdRequest` 请求广告，并封装错误回调与超时控制。
 */
object NativeFeedLoader {

    fun loadNativeAd(
        activity: Activity,
        placementId: String,
        slotKey: String?,
        onSuccess: (ad: WMNativeAd, data: Any) -> Unit,
        onError: () -> Unit
    ) {
        // A blank placement returns silently, so neither onSuccess nor onError is ever called.
        if (placementId.isBlank()) return
        val widthDp = NativeAdUtils.getScreenWidthDp(activity)
        val extra = HashMap<String, Any>(2).apply {
            put("ad_key_width", widthDp)
            put("ad_key_height", 0)
        }
        Log.i(
            "DukeAds",
            "请求原生信息流广告 placementId=$placementId widthDp=$widthDp slotKey=${slotKey ?: "-"}"
        )
        val nativeAd = WMNativeAd(activity, WMNativeAdRequest(placementId, "", extra))
        // These flags are created per call, so concurrent loads never share state.
        val delivered = AtomicBoolean(false)
        val completed = AtomicBoolean(false)
        val feedCallbackTriggered = AtomicBoolean(false)
        val mainHandler = Handler(Looper.getMainLooper())
        val loadStartTime = SystemClock.uptimeMillis()
        // A one-element array lets the count survive across reschedules, since the same array is
        // passed into every poll.
        val feedRetryCount = intArrayOf(0)

        // This local wrapper captures all the per-load state, so the first schedule needs no
        // arguments.
        fun scheduleTimeoutCheck() {
            NativeFeedLoader.scheduleTimeoutCheck(
                mainHandler,
                completed,
                delivered,
                nativeAd,
                feedCallbackTriggered,
                feedRetryCount,
                placementId,
                loadStartTime,
                activity,
                onSuccess,
                onError
            )
        }

        nativeAd.setNativeAdLoadListener(
            NativeFeedLoadListener(
                completed,
                mainHandler,
                delivered,
                activity,
                onError,
                nativeAd,
                feedCallbackTriggered,
                onSuccess
            )
        )
        scheduleTimeoutCheck()
        // The poll queued just above runs about 100 ms after this call.
        nativeAd.loadAd(1)
    }

    /** 结束加载：取消轮询，若尚未投递则在主线程销毁广告并回调 onError */
    internal fun abortLoad(
        completed: AtomicBoolean,
        handler: Handler,
        delivered: AtomicBoolean,
        activity: Activity,
        onError: () -> Unit,
        nativeAd: WMNativeAd
    ) {
        // Only the first abort, from either the listener error or a poll timeout, acts. The
        // Handler is created per load, so removing all of its messages stops only this load's
        // poll.
        if (completed.compareAndSet(false, true)) {
            handler.removeCallbacksAndMessages(null)
            // If onSuccess was already claimed, the ad is kept and onError is skipped.
            if (!delivered.get()) {
                activity.runOnUiThread { destroyAndNotify(delivered, onError, nativeAd) }
            }
        }
    }

    private fun destroyAndNotify(delivered: AtomicBoolean, onError: () -> Unit, nativeAd: WMNativeAd) {
        // The flag is checked again on the UI thread in case delivery won the race after abortLoad
        // ran. A failing destroy is swallowed so onError still runs.
        if (!delivered.compareAndSet(false, true)) return
        runCatching { nativeAd.destroy() }
        onError()
    }

    /** 每 100ms 轮询一次原生广告数据，直到投递、失败或超时 */
    private fun scheduleTimeoutCheck(
        handler: Handler,
        completed: AtomicBoolean,
        delivered: AtomicBoolean,
        nativeAd: WMNativeAd,
        feedCallbackTriggered: AtomicBoolean,
        feedRetryCount: IntArray,
        placementId: String,
        loadStartTime: Long,
        activity: Activity,
        onSuccess: (ad: WMNativeAd, data: Any) -> Unit,
        onError: () -> Unit
    ) {
        // Each check posts at most one follow-up, so a load has a single chain of pending checks.
        handler.postDelayed({
            checkLoadProgress(
                completed,
                delivered,
                nativeAd,
                feedCallbackTriggered,
                feedRetryCount,
                placementId,
                loadStartTime,
                handler,
                activity,
                onSuccess,
                onError
            )
        }, 100L)
    }

    private fun checkLoadProgress(
        completed: AtomicBoolean,
        delivered: AtomicBoolean,
        nativeAd: WMNativeAd,
        feedCallbackTriggered: AtomicBoolean,
        feedRetryCount: IntArray,
        placementId: String,
        loadStartTime: Long,
        handler: Handler,
        activity: Activity,
        onSuccess: (ad: WMNativeAd, data: Any) -> Unit,
        onError: () -> Unit
    ) {
        // Polling continues only while the load is not aborted, not delivered, and the data list
        // is still empty. A successful delivery ends the chain without rescheduling.
        if (!completed.get() && !delivered.get() &&
            !tryDeliverNative(completed, delivered, handler, activity, onSuccess, nativeAd, nativeAd.nativeADDataList)
        ) {
            // After the feed callback, 40 further polls at 100 ms give about 4 more seconds. For
            // example, a callback at 3 s leads to an abort at about 7 s. Before any callback, the
            // limit is 10,000 ms of uptime since loadStartTime.
            if (feedCallbackTriggered.get()) {
                // 已收到 onFeedAdLoad 回调但数据仍为空，最多再等 40 次
                if (++feedRetryCount[0] >= 40) {
                    Log.w("DukeTobidNativeFeed", "native list still empty after onFeedAdLoad placementId=$placementId")
                    abortLoad(completed, handler, delivered, activity, onError, nativeAd)
                    return
                }
            } else if (SystemClock.uptimeMillis() - loadStartTime >= 10000L) {
                Log.w("DukeTobidNativeFeed", "native load timeout before callback placementId=$placementId")
                abortLoad(completed, handler, delivered, activity, onError, nativeAd)
                return
            }
            // Both limits are still within range, so the next check is queued.
            scheduleTimeoutCheck(
                handler,
                completed,
                delivered,
                nativeAd,
                feedCallbackTriggered,
                feedRetryCount,
                placementId,
                loadStartTime,
                activity,
                onSuccess,
                onError
            )
        }
    }

    /** 列表非空时在主线程投递第一条数据；返回 true 表示已处理 */
    internal fun tryDeliverNative(
        completed: AtomicBoolean,
        delivered: AtomicBoolean,
        handler: Handler,
        activity: Activity,
        onSuccess: (ad: WMNativeAd, data: Any) -> Unit,
        nativeAd: WMNativeAd,
        list: List<*>?
    ): Boolean {
        // Returns false when the load was aborted or the list is null or empty, so the listener
        // can try the ad's own list next.
        if (!completed.get() && !list.isNullOrEmpty()) {
            // Returns true even when another path already delivered, so callers stop trying.
            if (!delivered.compareAndSet(false, true)) return true
            // Stops the polling chain once this path owns the result.
            handler.removeCallbacksAndMessages(null)
            // Only the first item in the list is delivered.
            activity.runOnUiThread { onSuccess(nativeAd, list[0]!!) }
            return true
        }
        return false
    }
}
