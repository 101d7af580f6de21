package app.drama.ui

import android.widget.FrameLayout
import app.ads.AdViewModel
import app.ads.SlotState
import com.fendetra.view.R

private class FrameUpdater(
    private val adVm: AdViewModel,
    private val slotKey: String,
) : (FrameLayout) -> Unit {
    override fun invoke(frame: FrameLayout) {
        // Reset before binding so old views do not stay under the new slot.
        resetAdFrame(frame)
        val slot = adVm.getSlotState(slotKey)
        if (slot is SlotState.Ready) {
            adVm.bindSlotViews(slotKey, frame)
        } else {
            frame.removeAllViews()
        }
        // The tags are cleared after every update, including those the factory set on restore.
        frame.tag = null
        frame.setTag(R.id.c, null)
        frame.setTag(R.id.b, null)
    }
}
