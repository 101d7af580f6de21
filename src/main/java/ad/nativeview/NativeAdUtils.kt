/*
 * Helpers for the native ad caches: screen width in dp with a floor of 320, and removal of entries
 * from both AdContainerCache and AdViewCache, either for one ad or all at once.
 */
package ad.nativeview

import android.app.Activity
import com.velrilio.sdk.natives.WMNativeAdData

object NativeAdUtils {
    fun getScreenWidthDp(activity: Activity): Int {
        val dm = activity.resources.displayMetrics
        val widthDp = (dm.widthPixels / dm.density).toInt()
        return widthDp.coerceAtLeast(320)
    }

    fun clearAll() {
        AdContainerCache.clear()
        AdViewCache.clear()
    }

    fun unbindAd(ad: WMNativeAdData) {
        AdContainerCache.removeContainer(ad)
        AdViewCache.unbind(ad)
    }
}
