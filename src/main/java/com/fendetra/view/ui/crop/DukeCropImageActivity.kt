/*
 * Runs one recursive reset over the whole decor view tree at several points. It runs after
 * creation and after menu setup, both posted so that they happen later. It also runs before
 * finish, pause, stop, destroy and each result call passes control to the base class.
 */
package com.fendetra.view.ui.crop

import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import com.canhub.cropper.CropImageActivity

/**
 * 裁剪 Activity，继承自 [CropImageActivity]。
 *
 * 在各生命周期节点清理 DecorView 树上的待执行回调、长按状态与提示文字。
 */
internal class DukeCropImageActivity : CropImageActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Posting defers the sweep until after onCreate returns, so views the base class adds
        // during creation are reached as well.
        window?.decorView?.post { clearViewTree(window?.decorView) }
    }

    override fun finish() {
        clearViewTree(window?.decorView)
        super.finish()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val result = super.onCreateOptionsMenu(menu)
        // Deferred for the same reason, because menu setup can add views to the decor tree.
        window?.decorView?.post { clearViewTree(window?.decorView) }
        return result
    }

    override fun setResultCancel() {
        clearViewTree(window?.decorView)
        super.setResultCancel()
    }

    override fun setResult(uri: Uri?, error: Exception?, sampleSize: Int) {
        clearViewTree(window?.decorView)
        super.setResult(uri, error, sampleSize)
    }

    override fun onStop() {
        clearViewTree(window?.decorView)
        super.onStop()
    }

    override fun onPause() {
        clearViewTree(window?.decorView)
        super.onPause()
    }

    override fun onDestroy() {
        clearViewTree(window?.decorView)
        super.onDestroy()
    }

    /**
     * Depth-first walk: each view is reset, then every child of a ViewGroup is visited; a null
     * view ends that branch.
     */
    private fun clearViewTree(view: View?) {
        if (view == null) return

        // Cancels only the pending click and long-press work posted for this view, leaving the
        // shared window handler's other messages in place.
        view.cancelPendingInputEvents()
        view.apply {
            cancelLongPress()
            tooltipText = null
            // Turning off long clicks stops a new long press from starting after the cancel above.
            isLongClickable = false
        }

        (view as? ViewGroup)?.let {
            for (i in 0 until it.childCount) {
                clearViewTree(it.getChildAt(i))
            }
        }
    }
}
