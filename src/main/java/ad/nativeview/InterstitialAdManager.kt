package ad.nativeview

import android.app.Activity
import com.velrilio.sdk.WindMillError
import com.velrilio.sdk.interstitial.WMInterstitialAd
import com.velrilio.sdk.interstitial.WMInterstitialAdListener
import com.velrilio.sdk.interstitial.WMInterstitialAdRequest
import com.velrilio.sdk.models.AdInfo

/**
 * Global interstitial ad manager.
 * Usage: InterstitialAdManager.requestAd(activity, "placementId", callback = { result -> Log.i("Ads", result) })
 */
object InterstitialAdManager {

    /**
     * Unlike the rewarded manager, there is no lock here. Reads and writes rely on volatile
     * visibility alone.
     */
    @Volatile
    private var interstitialAd: WMInterstitialAd? = null

    /**
     * Destroy the currently loaded ad.
     */
    fun destroyAd() {
        // A throwing destroy is ignored so the reference is still cleared.
        try {
            interstitialAd?.destroy()
        } catch (_: Throwable) {
        }
        interstitialAd = null
    }

    /**
     * Request, load and show an interstitial ad.
     *
     * @param activity       The Activity context.
     * @param placementId    The ad placement ID.
     * @param scene          A human-readable label for the ad request.
     *                       Defaults to [placementId] if not supplied.
     * @param callback       A text callback for ad status updates.
     * @param onClosed       Called (on the main thread) once the ad has been closed.
     * @param onFailed       Called (on the main thread) when the ad cannot be requested or loaded.
     * @param onReady        Called (on the main thread) right before the ad is shown.
     */
    fun requestAd(
        activity: Activity,
        placementId: String,
        scene: String = placementId,
        callback: ((String) -> Unit)? = null,
        onClosed: (() -> Unit)? = null,
        onFailed: (() -> Unit)? = null,
        onReady: (() -> Unit)? = null
    ) {
        // Guard: invalid placement
        if (placementId.isBlank()) {
            // The status callback runs on the caller's thread, while onFailed is posted to the UI
            // thread.
            callback?.invoke("插屏[$scene]：广告位 ID 为空")
            activity.runOnUiThread {
                notifyInvalidPlacement(onFailed)
            }
            return
        }

        // Guard: activity already gone
        if (activity.isFinishing || activity.isDestroyed) {
            // Unlike the rewarded manager, a finished Activity still reports a status and calls
            // onFailed.
            callback?.invoke("插屏[$scene]：Activity 已结束")
            activity.runOnUiThread {
                notifyActivityFinished(onFailed)
            }
            return
        }

        // Destroy any previously loaded ad
        destroyAd()

        val request = WMInterstitialAdRequest(placementId, "", null)
        val ad = WMInterstitialAd(activity, request)
        // Stored before loading starts, so destroyAd can cancel this ad even while it is still
        // loading.
        interstitialAd = ad

        ad.setInterstitialAdListener(
            InterstitialAdListener2(
                activity = activity,
                ad = ad,
                onReady = onReady,
                onFailed = onFailed,
                scene = scene,
                callback = callback,
                onClosed = onClosed
            )
        )

        android.util.Log.i("DukeAds", "请求插屏 scene=$scene placementId=$placementId")
        // Loading starts on the calling thread. Every listener callback hops to the UI thread
        // itself.
        reportStatus(scene, callback, "开始请求…")
        ad.loadAd()
    }

    // ── Listener helpers ──────────────────────────────────────────────────────

    private fun reportStatus(scene: String, callback: ((String) -> Unit)?, status: String) {
        callback?.invoke(status)
    }

    private fun notifyInvalidPlacement(onFailed: (() -> Unit)?) {
        onFailed?.invoke()
    }

    private fun notifyActivityFinished(onFailed: (() -> Unit)?) {
        onFailed?.invoke()
    }

    // ── Inner listener ────────────────────────────────────────────────────────

    /**
     * Full [WMInterstitialAdListener] implementation that manages the per-ad lifecycle,
     * calls back on the UI thread, and cleans up after close.
     */
    private class InterstitialAdListener2(
        private val activity: Activity,
        private val ad: WMInterstitialAd,
        private val onReady: (() -> Unit)?,
        private val onFailed: (() -> Unit)?,
        private val scene: String,
        private val callback: ((String) -> Unit)?,
        private val onClosed: (() -> Unit)?
    ) : WMInterstitialAdListener {

        override fun onInterstitialAdLoadSuccess(placementId: String) {
            activity.runOnUiThread {
                reportStatus(scene, callback, "加载成功 placementId=$placementId ready=${ad.isReady}")

                // onReady runs just before showAd. A success with no ready ad is treated as a
                // failure.
                if (ad.isReady) {
                    onReady?.invoke()
                    ad.showAd(activity, null)
                } else {
                    if (interstitialAd === ad) destroyAd()
                    onFailed?.invoke()
                }
            }
        }

        override fun onInterstitialAdLoadError(error: WindMillError, placementId: String) {
            activity.runOnUiThread {
                reportStatus(scene, callback, "加载失败 code=${error.errorCode} msg=${error.message}")
                // Cleared before onFailed, so a retry started from onFailed begins with no ad
                // held.
                if (interstitialAd === ad) destroyAd()
                onFailed?.invoke()
            }
        }

        override fun onInterstitialAdPlayStart(adInfo: AdInfo) {
            activity.runOnUiThread {
                reportStatus(scene, callback, "开始播放")
            }
        }

        override fun onInterstitialAdPlayEnd(adInfo: AdInfo) {
            activity.runOnUiThread {
                reportStatus(scene, callback, "播放结束")
            }
        }

        /**
         * A play error only reports. onClosed and onFailed are not called here.
         */
        override fun onInterstitialAdPlayError(error: WindMillError, placementId: String) {
            activity.runOnUiThread {
                reportStatus(scene, callback, "播放错误 code=${error.errorCode} msg=${error.message}")
            }
        }

        override fun onInterstitialAdClicked(adInfo: AdInfo) {
            activity.runOnUiThread {
                reportStatus(scene, callback, "点击")
            }
        }

        override fun onInterstitialAdClosed(adInfo: AdInfo) {
            activity.runOnUiThread {
                reportStatus(scene, callback, "关闭")
                // Cleared before onClosed, so onClosed may request the next ad right away.
                if (interstitialAd === ad) destroyAd()
                onClosed?.invoke()
            }
        }
    }
}
