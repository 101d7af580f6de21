/*
 * Keeps at most one live splash ad in currentAd and shows it inside a container. showSplash
 * destroys any previous ad, shows the container with a transparent background, and builds the
 * request and ad. It then attaches a SplashAdListener, records the ad as current, and loads and
 * shows it in one call. The listener compares against currentAd to ignore presents from superseded
 * ads.
 */
package ad.nativeview

import android.app.Activity
import android.graphics.Color
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import com.velrilio.sdk.WindMillError
import com.velrilio.sdk.splash.WMSplashAd
import com.velrilio.sdk.splash.WMSplashAdRequest

object SplashAdManager {

    @Volatile
    internal var currentAd: WMSplashAd? = null

    fun destroyCurrent() {
        // currentAd is cleared before destroy, so pending listener checks for this ad fail. Errors
        // from destroy are swallowed.
        currentAd?.let { ad ->
            currentAd = null
            runCatching { ad.destroy() }
        }
    }

    fun showSplash(
        activity: Activity,
        container: FrameLayout,
        placementId: String,
        onPresented: () -> Unit,
        onFinished: () -> Unit
    ) {
        // A blank placement finishes at once without touching the container.
        if (placementId.isBlank()) {
            onFinished()
            return
        }
        // Any earlier splash ad is destroyed first, so its late present callbacks are ignored.
        destroyCurrent()
        container.setBackgroundColor(Color.TRANSPARENT)
        container.visibility = View.VISIBLE

        val request = WMSplashAdRequest(placementId, "0", null).apply {
            setDisableAutoHideAd(true)
        }
        val ad = WMSplashAd(activity, request)
        ad.setSplashAdListener(SplashAdListener(ad, container, onPresented, onFinished))
        // The ad is recorded before loading, so its present callback matches currentAd.
        currentAd = ad
        Log.i("DukeAds", "请求开屏广告 placementId=$placementId")
        ad.loadAdAndShow(container)
    }

    internal fun reportFailure(stage: String, error: WindMillError, placementId: String) {
        Log.w(
            "DukeToBidSplash",
            "splash $stage failed code=${error.errorCode} msg=${error.message} placementId=$placementId"
        )
    }

}
