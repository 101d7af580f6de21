/*
 * Builds the FrameLayout that hosts a native ad slot: full width, wrapping its content height,
 * with an optional minimum height. When the slot already holds Ready data and restoreSlotViews
 * reports success, the frame gets identity tags, which FrameUpdater later clears.
 */
package app.drama.ui

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import app.ads.NativeAdSlotViewModel
import app.ads.NativeAdState
import com.fendetra.view.R

internal class FrameLayoutFactory(
    private val minHeight: Int,
    private val adVm: NativeAdSlotViewModel,
    private val slotKey: String,
) : (Context) -> FrameLayout {
    override fun invoke(ctx: Context): FrameLayout {
        return FrameLayout(ctx).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
            )
            // A minHeight of zero or less leaves the frame's default minimum height in place.
            if (minHeight > 0) {
                minimumHeight = minHeight
            }
            val readySlot = adVm.getSlotState(slotKey)
                as? NativeAdState.Ready
            if (readySlot != null) {
                val restored = adVm.restoreSlotViews(
                    slotKey,
                    this,
                )
                if (restored) {
                    // Tag the frame with the identity of the ad data it now shows.
                    val identity =
                        System.identityHashCode(
                            readySlot.data,
                        )
                    // The same Long goes under the R.id.b key and the default tag.
                    // identityHashCode depends on the instance, so an equal but newly created data
                    // object generally yields a different value.
                    setTag(
                        R.id.b,
                        identity.toLong(),
                    )
                    tag = identity.toLong()
                }
            }
        }
    }
}
