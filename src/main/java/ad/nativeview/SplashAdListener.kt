/*
 * Relays splash-ad SDK events to the caller's callbacks. Load and present failures are logged
 * through SplashAdManager.reportFailure and then end with onFinished, as closing does. A
 * successful present runs onPresented on the container's UI queue, but only if the ad is still
 * SplashAdManager.currentAd. Load success and clicks are ignored. onFinished is not filtered by
 * the current ad.
 */
package ad.nativeview

import android.widget.FrameLayout
import com.velrilio.sdk.WindMillError
import com.velrilio.sdk.models.AdInfo
import com.velrilio.sdk.splash.WMSplashAd
import com.velrilio.sdk.splash.WMSplashAdListener

internal class SplashAdListener(
    private val splashAd: WMSplashAd?,
    private val layout: FrameLayout,
    private val onPresented: () -> Unit,
    private val onFinished: () -> Unit
) : WMSplashAdListener {

    override fun onSplashAdSuccessLoad(pid: String) {
    }

    override fun onSplashAdFailToLoad(error: WindMillError, pid: String) {
        SplashAdManager.reportFailure("load", error, pid)
        onFinished()
    }

    override fun onSplashAdSuccessPresent(adInfo: AdInfo) {
        val ad = splashAd
        // The currentAd check runs when the posted action executes. An ad replaced or destroyed in
        // between does not call onPresented.
        layout.post {
            invokeIfCurrent(ad) { onPresented() }
        }
    }

    override fun onSplashAdFailToPresent(error: WindMillError, pid: String) {
        SplashAdManager.reportFailure("present", error, pid)
        onFinished()
    }

    override fun onSplashAdClicked(adInfo: AdInfo) {
    }

    override fun onSplashClosed(adInfo: AdInfo) {
        onFinished()
    }

    // 仅当该广告仍是当前开屏广告时才回调
    private fun invokeIfCurrent(ad: WMSplashAd?, action: () -> Unit) {
        // A null ad never matches. The comparison is by identity, not equality.
        if (ad != null && SplashAdManager.currentAd === ad) {
            action()
        }
    }
}
