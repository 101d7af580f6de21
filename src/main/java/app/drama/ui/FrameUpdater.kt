/*
 * Detaches ad content from a frame: for a Ready slot the views are stashed through the view model,
 * and for any other slot the frame's children are removed.
 */
package app.drama.ui

import android.widget.FrameLayout
import app.ads.NativeAdSlotViewModel
import app.ads.NativeAdState
import com.fendetra.view.R

internal class FrameUpdater(
    private val adVm: NativeAdSlotViewModel,
    private val slotKey: String,
) : (FrameLayout) -> Unit {
    override fun invoke(frame: FrameLayout) {
        resetAdFrame(frame)
        val slot = adVm.getSlotState(slotKey)
        if (slot is NativeAdState.Ready) {
            adVm.stashSlotViews(slotKey, frame)
        } else {
            frame.removeAllViews()
        }
        // All three tags are cleared in both branches, including the R.id.b tag that
        // FrameLayoutFactory sets.
        frame.tag = null
        frame.setTag(R.id.c, null)
        frame.setTag(R.id.b, null)
    }
}
