/*
 * Lays out its children in a box whose height is computed from the width it is given and the two
 * ratio values.
 */
package com.fendetra.view.ads.tobid

import android.content.Context
import android.view.View
import android.widget.FrameLayout

class TobidRatioByWidthFrameLayout(
    context: Context,
    private val widthRatio: Int,
    private val heightRatio: Int,
) : FrameLayout(context) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val measuredWidth = View.MeasureSpec.getSize(widthMeasureSpec).coerceAtLeast(1)
        // Long math keeps the product from overflowing Int; for example, width 1080 with ratios 16
        // and 9 gives 9720 / 16 = 607 after truncation.
        val measuredHeight = ((measuredWidth.toLong() * heightRatio.toLong()) / widthRatio.toLong())
            .toInt()
            .coerceAtLeast(1)
        super.onMeasure(
            widthMeasureSpec,
            View.MeasureSpec.makeMeasureSpec(measuredHeight, View.MeasureSpec.EXACTLY),
        )
    }
}
