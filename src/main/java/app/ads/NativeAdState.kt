/*
 * States of a native ad slot; only Ready holds ad objects, which must be destroyed when it leaves
 * the slot.
 */
package app.ads

import com.velrilio.sdk.natives.WMNativeAd
import com.velrilio.sdk.natives.WMNativeAdData

sealed class NativeAdState {
    data object Idle : NativeAdState()
    data object Loading : NativeAdState()
    data object Failed : NativeAdState()
    /** Slot dismissed by the user. */
    data object UserDismissed : NativeAdState()
    /**
     * The placement and code let loadAd skip reloading an identical ad.
     */
    data class Ready(
        val nativeAd: WMNativeAd,
        val data: WMNativeAdData,
        val placementId: String,
        val drawPlacementCode: Int
    ) : NativeAdState()
}
