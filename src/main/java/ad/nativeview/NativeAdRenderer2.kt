/*
 * Puts a native ad's view into a caller's container, reusing a cached host or container for the
 * same ad data when one exists. Express ads get a new FrameLayout host, registered in AdViewCache.
 * That host is filled with the SDK's express view after render, on render success, and again on
 * the next posted frame. Other ads take a container from AdContainerCache, rendered once through a
 * factory-made render. Per call, a dislike callback shares a shown flag and a pending-runnable
 * slot, so onDislike runs either at once or after 420 ms and can be cancelled. Errors clear the
 * container and call onAdError.
 */
package ad.nativeview

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.widget.FrameLayout
import app.common.Logger
import com.velrilio.sdk.WindMillError
import com.velrilio.sdk.models.AdInfo
import com.velrilio.sdk.natives.WMNativeAdData
import com.velrilio.sdk.natives.WMNativeAdRender
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

object NativeAdRenderer2 {

    class NativeAdDislikeCallback(
        private val activity: Activity,
        private val shown: AtomicBoolean,
        private val pending: AtomicReference<Runnable?>,
        private val onDislike: (() -> Unit)?
    ) : WMNativeAdData.WMDislikeInteractionCallback {
        override fun onSelected(position: Int, value: String, enforce: Boolean) {
            activity.runOnUiThread {
                Logger.helper.info("点击选择position==$position value = $value  enforce=$enforce")
                // The compareAndSet returns true only for the first selection after onShow, and
                // that selection runs onDislike immediately. Any other selection is dropped unless
                // enforce is set. An enforced one takes the 420 ms delayed path in schedule, so a
                // show or cancel arriving within that window can still stop it.
                val first = shown.compareAndSet(true, false)
                if (!first && !enforce) {
                    return@runOnUiThread
                }
                if (!first) {
                    shown.set(false)
                }
                schedule(activity, pending, onDislike, first)
            }
        }

        /**
         * Removing the pending delayed runnable here means a cancel within 420 ms of an enforced
         * selection keeps onDislike from running.
         */
        override fun onCancel() {
            activity.runOnUiThread {
                cancelPending(pending, activity)
                shown.set(false)
            }
        }

        /**
         * Re-showing the dialog drops any delayed dislike and re-arms shown, so the next selection
         * counts as first again.
         */
        override fun onShow() {
            activity.runOnUiThread {
                cancelPending(pending, activity)
                shown.set(true)
            }
        }
    }

    /**
     * Both paths cancel any earlier runnable first, so at most one dislike action waits in a given
     * pending slot. With no decor view there is nothing to post to, so the action runs inline.
     */
    private fun schedule(
        activity: Activity,
        pending: AtomicReference<Runnable?>,
        onDislike: (() -> Unit)?,
        immediate: Boolean
    ) {
        val runnable = Runnable { runPending(pending, onDislike) }
        val decorView = activity.window?.decorView
        if (immediate || decorView == null) {
            cancelPending(pending, activity)
            runnable.run()
        } else {
            cancelPending(pending, activity)
            // The runnable is stored before posting so that cancelPending can find it and remove
            // it from the decor view's queue.
            pending.set(runnable)
            decorView.postDelayed(runnable, 420)
        }
    }

    /**
     * The slot is cleared before invoking, so a later cancelPending finds nothing and does not try
     * to remove an already-run runnable.
     */
    private fun runPending(pending: AtomicReference<Runnable?>, onDislike: (() -> Unit)?) {
        pending.set(null)
        onDislike?.invoke()
    }

    private fun cancelPending(pending: AtomicReference<Runnable?>, activity: Activity) {
        // getAndSet takes the runnable and empties the slot in one step, so each posted runnable
        // is removed at most once.
        pending.getAndSet(null)?.let { runnable ->
            activity.window?.decorView?.removeCallbacks(runnable)
        }
    }

    fun showNativeAd(
        activity: Activity,
        container: FrameLayout,
        ad: WMNativeAdData,
        autoPlay: Boolean,
        patternType: Int,
        onRenderSuccess: (() -> Unit)?,
        onDislike: (() -> Unit)?,
        onAdError: (() -> Unit)?
    ) {
        // For special pattern types every layout param created below uses MATCH_PARENT height; for
        // all other types it uses WRAP_CONTENT.
        val fill = RenderTypeUtils.INSTANCE.isSpecialType(patternType)
        val sizeH = if (fill) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT

        // On reuse the method returns before setting the dislike callback or listeners, so those
        // from the earlier call stay in effect.
        if (reuseExistingView(container, ad, sizeH)) return
        container.removeAllViews()

        // Fresh state for each call, shared only with this call's dislike callback.
        val shown = AtomicBoolean(false)
        val pending = AtomicReference<Runnable?>(null)

        ad.setDislikeInteractionCallback(activity, NativeAdDislikeCallback(activity, shown, pending, onDislike))

        if (ad.isExpressAd) {
            val host = FrameLayout(activity).apply {
                layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, sizeH)
            }
            container.addView(host)
            // Caching the host before render lets a repeat call for the same ad data reuse it
            // through reuseExistingView.
            AdViewCache.put(ad, host)

            ad.setInteractionListener(ExpressInteractionListener(host, fill, container, onAdError))

            ad.render()
            // Any exception from the getter is treated as no view yet; the render-success listener
            // or the posted check attaches it later.
            val expressView = runCatching { ad.expressAdView }.getOrNull()
            if (expressView != null) addViewFilling(host, fill, expressView)
            // After the current frame, this re-adds the express view if it has not ended up inside
            // host.
            host.post { ensureExpressAttached(ad, host, fill) }
        } else {
            ad.setInteractionListener(NativeInteractionListener(activity, container, onAdError))

            val adContainer = AdContainerCache.getOrCreateContainer(activity, ad)
            // A view can have only one parent, so it is detached from a previous container before
            // being added below.
            adContainer.parent?.let { (it as? ViewGroup)?.removeView(adContainer) }
            // Rendering happens only into an empty container, so a cached container keeps its
            // earlier content.
            if (adContainer.childCount == 0) {
                renderInto(activity, adContainer, ad, sizeH, AdRenderFactory.INSTANCE.createRender(patternType, autoPlay, onRenderSuccess))
            }
            container.addView(adContainer, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, sizeH))
        }
    }

    private class ExpressInteractionListener(
        private val host: FrameLayout,
        private val fill: Boolean,
        private val container: FrameLayout,
        private val onAdError: (() -> Unit)?
    ) : WMNativeAdData.NativeAdInteractionListener {
        override fun onADClicked(info: AdInfo) {}
        override fun onADExposed(info: AdInfo) {}
        override fun onADRenderSuccess(info: AdInfo, view: View, sw: Float, sh: Float) {
            addViewFilling(host, fill, view)
        }

        override fun onADError(info: AdInfo, code: WindMillError) {
            // Unlike the non-express listener, this clears the container on whatever thread
            // delivers the error, without posting to the UI thread.
            container.removeAllViews()
            onAdError?.invoke()
        }
    }

    private class NativeInteractionListener(
        private val activity: Activity,
        private val container: FrameLayout,
        private val onAdError: (() -> Unit)?
    ) : WMNativeAdData.NativeAdInteractionListener {
        override fun onADClicked(info: AdInfo) {}
        override fun onADExposed(info: AdInfo) {}
        override fun onADRenderSuccess(info: AdInfo, view: View, width: Float, height: Float) {}

        override fun onADError(info: AdInfo, error: WindMillError) {
            activity.runOnUiThread {
                container.removeAllViews()
                onAdError?.invoke()
            }
        }
    }

    private fun renderInto(
        activity: Activity,
        adContainer: FrameLayout,
        ad: WMNativeAdData,
        sizeH: Int,
        render: WMNativeAdRender
    ) {
        val view = render.createView(activity, ad.adPatternType)
        val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, sizeH)
        (view.parent as? ViewGroup)?.removeView(view)
        adContainer.addView(view, params)
        render.renderAdView(view, ad)
        // If renderAdView moved the view out from under adContainer, it is put back with fresh
        // params. Otherwise its params are split from its parent's.
        if (!isDescendant(adContainer, view)) {
            (view.parent as? ViewGroup)?.removeView(view)
            adContainer.addView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, sizeH))
        } else {
            copyLayoutParams(view)
        }
    }

    private fun reuseExistingView(container: FrameLayout, ad: WMNativeAdData, sizeH: Int): Boolean {
        // Lookup order is the AdViewCache host first, then the AdContainerCache container, but
        // only if that container has children. If neither applies, it returns false and the caller
        // builds a new view.
        val cached = AdViewCache.get(ad) ?: AdContainerCache.getContainer(ad)?.takeIf { it.childCount > 0 } ?: return false
        (cached.parent as? ViewGroup)?.removeView(cached)
        container.removeAllViews()
        container.addView(cached, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, sizeH))
        return true
    }

    // Gives the view its own FrameLayout params when it shares its params object with its parent.
    private fun copyLayoutParams(innerView: View) {
        val lp = innerView.layoutParams ?: return
        val parent = (innerView.parent as? View) ?: return
        // The identity check means a copy is made only when both views hold the very same params
        // object. The copy keeps width, height, margins and gravity.
        if (parent.layoutParams === lp) {
            val frameLp = FrameLayout.LayoutParams(lp.width, lp.height).apply {
                (lp as? ViewGroup.MarginLayoutParams)?.let { setMargins(it.leftMargin, it.topMargin, it.rightMargin, it.bottomMargin) }
                (lp as? FrameLayout.LayoutParams)?.let { gravity = it.gravity }
            }
            innerView.layoutParams = frameLp as ViewGroup.LayoutParams
        }
    }

    /**
     * Walks up the parent chain. The view itself does not count, so isDescendant(v, v) is false
     * unless v sits inside itself.
     */
    private fun isDescendant(ancestor: View, view: View): Boolean {
        var p = view.parent
        while (p != null) {
            if (p === ancestor) return true
            p = p.parent
        }
        return false
    }

    private fun ensureExpressAttached(ad: WMNativeAdData, host: FrameLayout, fill: Boolean) {
        val view = runCatching { ad.expressAdView }.getOrNull() ?: return
        // If the view is already a child of host, nothing is done, which avoids a needless remove
        // and re-add.
        if (view.parent !== host) addViewFilling(host, fill, view)
    }

    /**
     * Leaves host holding only the given view, with its height following fill.
     */
    private fun addViewFilling(host: FrameLayout, fill: Boolean, view: View) {
        (view.parent as? ViewGroup)?.removeView(view)
        host.removeAllViews()
        host.addView(view, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            if (fill) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT
        ))
    }
}
