/*
 * Records the placement and draw code a slot last asked for, and holds the activity only weakly.
 */
package app.ads

import android.app.Activity
import java.lang.ref.WeakReference

/** Pending native ad request of a slot. */
data class FeedRequest(
    val placementId: String,
    val drawPlacementCode: Int,
    val activityRef: WeakReference<Activity>
) {
    fun matches(placementId: String, drawPlacementCode: Int): Boolean =
        this.placementId == placementId && this.drawPlacementCode == drawPlacementCode
}
