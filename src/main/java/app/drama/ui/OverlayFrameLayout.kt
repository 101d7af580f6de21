/*
 * Stacks two full-size children in a transparent frame: a content container and, above it, a
 * drawable overlay that starts hidden. showOverlay reveals and raises the overlay, while dismiss
 * empties the container and hides the frame.
 */
package app.drama.ui

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import com.fendetra.view.R

class OverlayFrameLayout(ctx: Context) : FrameLayout(ctx) {
        val container = FrameLayout(ctx).apply { setBackgroundColor(Color.TRANSPARENT) }
        val overlay = View(ctx).apply {
            setBackgroundResource(R.drawable.a)
            visibility = View.GONE
        }

        init {
            setBackgroundColor(Color.TRANSPARENT)
            addView(container, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            addView(overlay, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }

        fun showOverlay() {
            overlay.visibility = View.VISIBLE
            // Raising it again keeps the overlay above any views added to this frame after
            // construction.
            overlay.bringToFront()
        }

        /** Takes the splash host off screen: the ad views go and the layout hides. */
        fun dismiss() {
            container.removeAllViews()
            visibility = View.GONE
        }
    }
