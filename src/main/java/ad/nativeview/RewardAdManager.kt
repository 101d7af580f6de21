package ad.nativeview

import android.app.Activity
import com.velrilio.sdk.WindMillError
import com.velrilio.sdk.models.AdInfo
import com.velrilio.sdk.reward.WMRewardAd
import com.velrilio.sdk.reward.WMRewardAdListener
import com.velrilio.sdk.reward.WMRewardAdRequest
import com.velrilio.sdk.reward.WMRewardInfo
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Global rewarded ad manager.
 * Usage: RewardAdManager.requestAd(activity, "placementId") { result -> Log.i("Ads", result) }
 */
object RewardAdManager {

    /**
     * Written only under the manager's lock but read without it in loadOrShow and
     * onVideoAdLoadSuccess. Volatile lets those identity checks see the latest ad.
     */
    @Volatile
    private var rewardAd: WMRewardAd? = null

    /**
     * Destroy the currently loaded ad.
     */
    fun destroyAd() {
        synchronized(this) {
            // A throwing destroy is ignored so the reference is still cleared.
            try { rewardAd?.destroy() } catch (_: Throwable) {}
            rewardAd = null
        }
    }

    /**
     * Request, load and show a rewarded ad.
     *
     * @param activity       The Activity context (required to show the ad).
     * @param placementId    The ad placement ID.
     * @param scene          A human-readable label for the ad request, used in callback messages.
     *                       Defaults to [placementId] if not supplied.
     * @param rewardedOnClose If `true`, [onReward] is called when the ad is closed after the
     *                       reward has been earned.
     * @param onReward       Called (on the main thread) on close if the user earned the reward.
     * @param onRequestFailed Called (on the main thread) when the placement ID is blank or ad loading fails.
     * @param onComplete     Called (on the main thread) right before the ad is shown.
     * @param callback       A text callback, or `null` if no callback is needed.
     *                       Receives a human-readable string describing the current ad state.
     */
    fun requestAd(
        activity: Activity,
        placementId: String,
        scene: String = placementId,
        rewardedOnClose: Boolean = true,
        onReward: (() -> Unit)? = null,
        onRequestFailed: ((String) -> Unit) = { },
        onComplete: (() -> Unit)? = null,
        callback: ((String) -> Unit)? = null
    ) {
        // ── Guard: invalid placement ────────────────────────────────────────────
        if (placementId.isBlank()) {
            // Failure and status are both posted to the UI thread, even when requestAd is called
            // from another thread.
            activity.runOnUiThread {
                onRequestFailed("未配置激励广告位")
                reportStatus(scene, callback, "激励[$scene]：广告位 ID 为空")
            }
            return
        }

        // ── Guard: activity already gone ────────────────────────────────────────
        if (activity.isFinishing || activity.isDestroyed) {
            // Returns without any callback. A previously loaded ad is left in place.
            return
        }

        // One flag per request. It is set on the SDK's callback thread and read on the UI thread
        // at close, hence atomic.
        val rewarded = AtomicBoolean(false)

        // ── Destroy any previously loaded ad before creating a new one ──────────
        synchronized(this) {
            // Once the old ad is dropped, its listener sees rewardAd !== ad and ignores its own
            // later callbacks.
            try { rewardAd?.destroy() } catch (_: Throwable) {}
            rewardAd = null
        }

        val ad = WMRewardAd(activity, WMRewardAdRequest(placementId, "", null))
        // Published before the listener is attached and loading starts, so this ad's callbacks
        // pass the identity checks.
        synchronized(this) {
            try { rewardAd?.destroy() } catch (_: Throwable) {}
            rewardAd = ad
        }

        // ── Build the full listener ─────────────────────────────────────────────
        ad.setRewardAdListener(
            RewardAdListener(
                activity = activity,
                ad = ad,
                onComplete = onComplete,
                onRequestFailed = onRequestFailed,
                scene = scene,
                callback = callback,
                onReward = onReward,
                rewardedOnClose = rewardedOnClose,
                rewarded = rewarded
            )
        )

        // ── Log request start ───────────────────────────────────────────────────
        android.util.Log.i("DukeAds", "请求激励视频 scene=$scene placementId=$placementId")

        // ── Load / show on the UI thread ────────────────────────────────────────
        activity.runOnUiThread {
            // Posted, so a newer request may replace this ad before the task runs. loadOrShow
            // checks for that.
            loadOrShow(
                ad = ad,
                onComplete = onComplete,
                activity = activity,
                scene = scene,
                callback = callback
            )
        }
    }

    // ── Private helpers ─────────────────────────────────────────────────────────

    /** Load the ad if not ready, otherwise show immediately. Must be called on the UI thread. */
    private fun loadOrShow(
        ad: WMRewardAd,
        onComplete: (() -> Unit)?,
        activity: Activity,
        scene: String,
        callback: ((String) -> Unit)?
    ) {
        // Reported before the staleness check, so a superseded request still gets this status.
        reportStatus(scene, callback, "开始请求…")

        if (rewardAd !== ad) {
            // A newer request replaced or destroyed this ad.
            return
        }

        // A ready ad is shown at once. Otherwise showing waits for onVideoAdLoadSuccess. In both
        // paths onComplete runs just before showAd.
        if (ad.isReady) {
            onComplete?.invoke()
            ad.showAd(activity, null)
        } else {
            ad.loadAd()
        }
    }

    // ── Callback helpers ────────────────────────────────────────────────────────

    private fun reportStatus(scene: String, callback: ((String) -> Unit)?, status: String) {
        callback?.invoke(status)
    }

    // ── Inner listener ──────────────────────────────────────────────────────────

    /**
     * Full [WMRewardAdListener] implementation that manages the per-ad lifecycle,
     * calls back on the UI thread, and cleans up after close.
     */
    private class RewardAdListener(
        private val activity: Activity,
        private val ad: WMRewardAd,
        private val onComplete: (() -> Unit)?,
        private val onRequestFailed: (String) -> Unit,
        private val scene: String,
        private val callback: ((String) -> Unit)?,
        private val onReward: (() -> Unit)?,
        private val rewardedOnClose: Boolean,
        private val rewarded: AtomicBoolean
    ) : WMRewardAdListener {

        override fun onVideoAdClosed(adInfo: AdInfo) {
            activity.runOnUiThread {
                // Decided inside the lock but acted on after it, so onReward runs without holding
                // the manager's monitor.
                val shouldDeliverReward: Boolean
                synchronized(RewardAdManager) {
                    if (rewardAd !== ad) {
                        // A newer ad request has replaced this one; ignore.
                        return@runOnUiThread
                    }

                    // The reward is delivered only if onVideoRewarded fired before the close. With
                    // rewardedOnClose false, onReward never fires.
                    shouldDeliverReward = rewardedOnClose && rewarded.get()

                    try { ad.destroy() } catch (_: Throwable) {}
                    rewardAd = null
                }

                // Reached only for the current ad. A superseded ad's close produces no status and
                // no reward.
                reportStatus(scene, callback, "关闭")

                if (shouldDeliverReward) {
                    onReward?.invoke()
                }
            }
        }

        override fun onVideoAdPlayStart(adInfo: AdInfo) {
            activity.runOnUiThread {
                reportStatus(scene, callback, "开始播放 loadId=${adInfo.loadId}")
            }
        }

        override fun onVideoAdPlayEnd(adInfo: AdInfo) {
            activity.runOnUiThread {
                reportStatus(scene, callback, "播放结束")
            }
        }

        override fun onVideoAdClicked(adInfo: AdInfo) {
            activity.runOnUiThread {
                reportStatus(scene, callback, "点击")
            }
        }

        override fun onVideoRewarded(adInfo: AdInfo, rewardInfo: WMRewardInfo) {
            // Set directly rather than posted, so a close callback arriving after this call sees
            // true.
            rewarded.set(true)
            activity.runOnUiThread {
                reportStatus(scene, callback, "发放奖励 transId=${rewardInfo.trans_id}")
            }
        }

        override fun onVideoAdLoadSuccess(pid: String) {
            activity.runOnUiThread {
                // A load result for a replaced ad is dropped silently.
                if (rewardAd !== ad) return@runOnUiThread

                reportStatus(scene, callback, "加载成功 placementId=$pid ready=${ad.isReady}")

                if (ad.isReady) {
                    onComplete?.invoke()
                    ad.showAd(activity, null)
                } else {
                    // A load success without a ready ad counts as a failure. The ad stays
                    // registered until the next request or destroyAd.
                    onRequestFailed("激励视频加载失败")
                }
            }
        }

        override fun onVideoAdLoadError(error: WindMillError, placementId: String) {
            activity.runOnUiThread {
                synchronized(RewardAdManager) {
                    // Only the current ad is cleared. A superseded ad's load error still reports
                    // and calls onRequestFailed.
                    if (rewardAd === ad) {
                        try { ad.destroy() } catch (_: Throwable) {}
                        rewardAd = null
                    }
                }

                reportStatus(scene, callback, "加载失败 code=${error.errorCode} msg=${error.message}")
                onRequestFailed("激励视频加载失败")
            }
        }

        /**
         * A play error only reports. Cleanup and any reward wait for the close callback.
         */
        override fun onVideoAdPlayError(error: WindMillError, placementId: String) {
            activity.runOnUiThread {
                reportStatus(scene, callback, "播放错误 code=${error.errorCode} msg=${error.message}")
            }
        }
    }
}
