/*
 * Forwards the SDK's native-ad load callbacks into NativeFeedLoader, sharing the same flags and
 * Handler that the loader's polling loop uses, so whichever path finishes first decides the
 * result. An error aborts the load. A feed callback records that it arrived, then tries delivery
 * from the callback's list and falls back to the ad's own data list.
 */
package ad.nativeview

import android.app.Activity
import android.os.Handler
import com.velrilio.sdk.WindMillError
import com.velrilio.sdk.natives.WMNativeAd
import com.velrilio.sdk.natives.WMNativeAdLoadListener
import java.util.concurrent.atomic.AtomicBoolean

internal class NativeFeedLoadListener(
    private val completed: AtomicBoolean,
    private val mainHandler: Handler,
    private val delivered: AtomicBoolean,
    private val activity: Activity,
    private val onError: () -> Unit,
    private val nativeAd: WMNativeAd,
    private val feedCallbackTriggered: AtomicBoolean,
    private val onSuccess: (ad: WMNativeAd, data: Any) -> Unit
) : WMNativeAdLoadListener {
    override fun onError(error: WindMillError, placementId: String) {
        NativeFeedLoader.abortLoad(completed, mainHandler, delivered, activity, onError, nativeAd)
    }

    override fun onFeedAdLoad(list: List<*>?, placementId: String) {
        // Once this is set, the poll in checkLoadProgress stops applying the 10-second limit and
        // counts 40 retries instead.
        feedCallbackTriggered.set(true)
        if (NativeFeedLoader.tryDeliverNative(completed, delivered, mainHandler, activity, onSuccess, nativeAd, list)) return
        // Reached only when the callback's list is null or empty, or the load was already aborted.
        NativeFeedLoader.tryDeliverNative(
            completed,
            delivered,
            mainHandler,
            activity,
            onSuccess,
            nativeAd,
            nativeAd.nativeADDataList
        )
    }
}
