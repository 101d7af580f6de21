/*
 * Shows video frames but refuses every touch: both touch methods return false, so the parent sees
 * each event as unconsumed.
 */
package com.fendetra.view.drama

import android.content.Context
import android.view.MotionEvent
import android.view.TextureView

// 仅用于显示视频画面，不处理任何触摸事件
internal class DramaVideoTextureView(context: Context) : TextureView(context) {
    init {
        isClickable = false
        isFocusable = false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean = false

    override fun dispatchTouchEvent(event: MotionEvent): Boolean = false
}
