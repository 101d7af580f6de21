/*
 * Turns a positive AT_MOST height limit into an EXACTLY spec before normal FrameLayout measuring.
 * A 600px AT_MOST spec therefore measures as exactly 600px, while UNSPECIFIED, EXACTLY or
 * zero-size specs pass through unchanged.
 */
package ad.nativeview

import android.content.Context
import android.widget.FrameLayout

/** 将 AT_MOST 的高度约束按 EXACTLY 测量，让 child 的 match_parent 高度生效 */
class ExactHeightFrameLayout(context: Context) : FrameLayout(context) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val modeH = MeasureSpec.getMode(heightMeasureSpec)
        val sizeH = MeasureSpec.getSize(heightMeasureSpec)
        val hSpec = if (modeH == MeasureSpec.AT_MOST && sizeH > 0) {
            MeasureSpec.makeMeasureSpec(sizeH, MeasureSpec.EXACTLY)
        } else heightMeasureSpec
        super.onMeasure(widthMeasureSpec, hSpec)
    }
}
