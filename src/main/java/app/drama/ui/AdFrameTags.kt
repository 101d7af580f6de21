package app.drama.ui

import android.view.ViewGroup
import android.widget.FrameLayout
import com.fendetra.view.R

/**
 * Render generation of a chapter-end ad frame, kept in its R.id.c tag (0 when unset). Work queued
 * for the frame (an attach listener, a posted render) carries the generation it was queued under
 * and stops when the frame has moved on.
 */
internal fun FrameLayout.getNestedTag(): Int = getTag(R.id.c) as? Int ?: 0

/** Starts a new generation and returns it. */
internal fun FrameLayout.advanceNestedTag(): Int = (getNestedTag() + 1).also { setTag(R.id.c, it) }

/** True when the frame shows a rendered ad: one of its holders has views in it. */
internal fun FrameLayout.hasNestedChildren(): Boolean =
    (0 until childCount).any { ((getChildAt(it) as? ViewGroup)?.childCount ?: 0) > 0 }

/** Drops the frame's queued work before it is released. */
internal fun resetAdFrame(frame: FrameLayout) {
    frame.advanceNestedTag()
}
