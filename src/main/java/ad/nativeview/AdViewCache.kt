/*
 * Maps each native ad data object, compared by identity rather than equals, to the FrameLayout
 * hosting its rendered view, and guards every access with one private lock.
 */
package ad.nativeview

import android.widget.FrameLayout
import com.velrilio.sdk.natives.WMNativeAdData
import java.util.IdentityHashMap

object AdViewCache {
    private val lock = Any()
    private val hostByData = IdentityHashMap<WMNativeAdData, FrameLayout>()
    fun get(data: WMNativeAdData): FrameLayout? = synchronized(lock) { hostByData[data] }
    fun put(data: WMNativeAdData, host: FrameLayout) { synchronized(lock) { hostByData[data] = host } }
    fun unbind(data: WMNativeAdData) { synchronized(lock) { hostByData.remove(data) } }
    fun clear() { synchronized(lock) { hostByData.clear() } }
}
