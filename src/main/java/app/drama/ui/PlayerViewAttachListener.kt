/*
 * Waits until the anchor view attaches to a window before showing a ready native ad. On attach it
 * unregisters itself and finds the activity behind the container. It then renders the ad through
 * NativeAdRenderer2 with callbacks that read their State at call time, tags the container and
 * applies its layout parameters. Detaching does nothing.
 */
package app.drama.ui

import ad.nativeview.NativeAdRenderer2
import android.view.View
import androidx.compose.runtime.State
import app.ads.NativeAdState
import app.common.ActivityResolver

internal class PlayerViewAttachListener(
    private val anchorView: View,
    private val container: PlayerContainer,
    private val tagKey: Long,
    private val readyAd: NativeAdState.Ready,
    private val firstCallback: State<() -> Unit>,
    private val secondCallback: State<() -> Unit>,
    private val thirdCallback: State<() -> Unit>,
    private val fullscreenFlag: Boolean,
    private val leftMargin: Int,
    private val topMargin: Int,
    private val rightMargin: Int,
    private val widthState: State<Float>,
    private val heightState: State<Float>,
    private val visibleFlag: Boolean
) : View.OnAttachStateChangeListener {

    override fun onViewAttachedToWindow(view: View) {
        // Unregistering first makes this a one-shot listener on the anchor, even when no ad ends
        // up rendered.
        anchorView.removeOnAttachStateChangeListener(this)
        val activity = ActivityResolver.findActivity(container.context)
        // Renders only when the container is empty or tagged for a different ad, so a repeat
        // attach with the same tagKey and existing children leaves the shown ad alone; without an
        // activity nothing happens.
        if (activity != null && (container.tag != tagKey || container.childCount <= 0)) {
            container.removeAllViews()
            NativeAdRenderer2.showNativeAd(
                activity,
                container,
                readyAd.data,
                false,
                readyAd.drawPlacementCode,
                FirstStateCallback(firstCallback),
                SecondStateCallback(secondCallback),
                ThirdStateCallback(thirdCallback)
            )
            container.tag = tagKey
            applyLayoutParams(fullscreenFlag, container, leftMargin, topMargin, rightMargin, widthState, heightState, visibleFlag)
        }
    }

    override fun onViewDetachedFromWindow(view: View) {}
}
