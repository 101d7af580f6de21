package ad.nativeview

import android.app.Activity
import android.widget.FrameLayout
import com.velrilio.sdk.natives.WMNativeAdData
import java.util.IdentityHashMap

/**
 * One container per self-rendered native ad, so a rebound ad reattaches the views already rendered
 * into it. Keys compare by reference, like AdViewCache.
 */
object AdContainerCache {
    private val lock = Any()
    private val containerByData = IdentityHashMap<WMNativeAdData, FrameLayout>()

    fun getContainer(data: WMNativeAdData): FrameLayout? = synchronized(lock) { containerByData[data] }

    fun getOrCreateContainer(activity: Activity, data: WMNativeAdData): FrameLayout = synchronized(lock) {
        containerByData.getOrPut(data) { FrameLayout(activity) }
    }

    fun removeContainer(data: WMNativeAdData) { synchronized(lock) { containerByData.remove(data) } }

    fun clear() { synchronized(lock) { containerByData.clear() } }
}
