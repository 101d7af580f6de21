/*
 * Binds a native ad into a FrameLayout hosted by Compose's AndroidView, serving as the view's
 * update callback. bindFrame clears the frame when the slot state is not Ready. Otherwise it
 * schedules a FrameLoadTask, with post when the frame is attached or through a one-shot
 * FrameAttachListener when it is not. Each deferred step rechecks the value taken from
 * advanceNestedTag against getNestedTag and stops on a mismatch. Both frame tags hold an identity
 * stamp of the ad data, so a repeated update with the same data skips rebinding.
 */
package app.drama.ui

import ad.nativeview.NativeAdRenderer2
import android.view.View
import android.widget.FrameLayout
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavController
import app.ads.NativeAdSlotViewModel
import app.ads.NativeAdState
import app.common.findActivity
import app.navigation.navigateToMembershipFromReader
import com.fendetra.view.R

/**
 * AndroidView 的 update：广告状态为 Ready 时向 FrameLayout 绑定原生广告视图，否则清空容器。
 *
 * - 需能从 context 定位到 Activity（`findActivity`），否则不处理。
 * - 已绑定同一份广告数据且仍有子视图时跳过；否则先尝试 `restoreSlotViews`。
 * - 未 attach 时等待 attach 后再 `post` 填充；已 attach 则直接 `post`。
 */
class FrameBinder(
    private val scope: BoxScope,
    private val viewModel: NativeAdSlotViewModel,
    private val slotKey: String,
    private val adState: State<NativeAdState>,
    private val flagState: MutableState<Boolean>,
    private val controller: NavController,
    private val route: String,
    private val item: ChapterItem.ChapterEndFeed,
    private val textState: MutableState<String>,
) : (FrameLayout) -> Unit {

    /**
     * Compose calls this with the hosted frame on each update, and all the work happens in
     * bindFrame.
     */
    override fun invoke(frame: FrameLayout) {
        bindFrame(frame)
    }

    private fun bindFrame(frame: FrameLayout) {
        val activity = frame.context.findActivity() ?: return
        val state = adState.value as? NativeAdState.Ready ?: run {
            // Pending tasks compare their captured value with getNestedTag, so advancing it here
            // lets them return instead of filling a frame whose state is no longer Ready. The
            // frame is then emptied and both tags are cleared, so the next Ready state binds from
            // scratch.
            frame.advanceNestedTag()
            frame.removeAllViews()
            frame.tag = null
            frame.setTag(R.id.b, null)
            return
        }
        // The stamp identifies the data object instance, not its contents. A new Ready that
        // carries the same data object keeps the stamp, while equal data in a different object
        // gets a new one.
        val stamp = System.identityHashCode(state.data).toLong()
        if (frame.childCount == 0 && viewModel.restoreSlotViews(slotKey, frame)) {
            frame.setTag(R.id.b, stamp)
            frame.tag = stamp
        }
        // A missing or non-Long tag reads as 0L, so a frame that has never been bound never
        // matches a real stamp and falls through to scheduling.
        if (stamp == (frame.getTag(R.id.b) as? Long ?: 0L) && frame.hasNestedChildren()) {
            return
        }
        // The value captured here travels into the listener and the task, and each of them
        // compares it with getNestedTag before acting.
        val wantTag = frame.advanceNestedTag()
        val isExpressAd = flagState.value

        // For a detached frame, the listener posts the task on its first attach and then removes
        // itself.
        if (!frame.isAttachedToWindow) {
            frame.addOnAttachStateChangeListener(
                FrameAttachListener(
                    frame, frame, wantTag, stamp, viewModel, slotKey, state, isExpressAd, controller, route, item, textState
                )
            )
            return
        }
        if (frame.getNestedTag() != wantTag) return
        frame.post(
            FrameLoadTask(
                frame, wantTag, stamp, viewModel, slotKey, state, isExpressAd, controller, route, item, textState
            )
        )
    }

    /** post 后执行：代数仍一致时先尝试恢复池中视图，否则 `removeAllViews` + `showNativeAd`。 */
    private class FrameLoadTask(
        private val layout: FrameLayout,
        private val index: Int,
        private val key: Long,
        private val viewModel: NativeAdSlotViewModel,
        private val slotKey: String,
        private val ready: NativeAdState.Ready,
        private val isExpress: Boolean,
        private val controller: NavController,
        private val route: String,
        private val item: ChapterItem.ChapterEndFeed,
        private val textState: MutableState<String>,
    ) : Runnable {
        override fun run() {
            // The nested tag has moved on since this task was scheduled, so a later bind owns the
            // frame.
            if (layout.getNestedTag() != index) return
            val act = layout.context.findActivity()
            if (act == null) return
            // Unlike bindFrame, this check reads the plain view tag. Every write in this class
            // sets both tags together.
            if ((layout.tag as? Long) == key && layout.hasNestedChildren()) return
            if (viewModel.restoreSlotViews(slotKey, layout)) {
                layout.setTag(R.id.b, key)
                layout.tag = key
                return
            }
            layout.removeAllViews()
            NativeAdRenderer2.showNativeAd(
                act,
                layout,
                ready.data,
                isExpress,
                ready.drawPlacementCode,
                VipNavigateAction(controller, route),
                SelectAction(viewModel, slotKey, item, textState),
                ClearAction(viewModel, slotKey, layout)
            )
            // Stamping happens only after showNativeAd returns, so if it throws, the frame stays
            // unstamped and the next update tries again.
            layout.setTag(R.id.b, key)
            layout.tag = key
        }
    }

    private class FrameAttachListener(
        private val anchor: View,
        private val layout: FrameLayout,
        private val index: Int,
        private val key: Long,
        private val viewModel: NativeAdSlotViewModel,
        private val slotKey: String,
        private val ready: NativeAdState.Ready,
        private val isExpress: Boolean,
        private val controller: NavController,
        private val route: String,
        private val item: ChapterItem.ChapterEndFeed,
        private val textState: MutableState<String>,
    ) : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(view: View) {
            // Because the listener removes itself first, it fires once per registration even if
            // the frame later detaches and reattaches.
            anchor.removeOnAttachStateChangeListener(this)
            if (layout.getNestedTag() != index) {
                return
            }
            layout.post(
                FrameLoadTask(
                    layout, index, key, viewModel, slotKey, ready, isExpress, controller, route, item, textState
                )
            )
        }

        override fun onViewDetachedFromWindow(view: View) {}
    }

    /** 广告回调：跳转 VIP 页面。 */
    private class VipNavigateAction(
        private val controller: NavController,
        private val route: String,
    ) : () -> Unit {
        override fun invoke() {
            controller.navigateToMembershipFromReader(route)
        }
    }

    /** 广告回调：关闭该槽位并记录章节 id。 */
    private class SelectAction(
        private val viewModel: NativeAdSlotViewModel,
        private val slotKey: String,
        private val item: ChapterItem.ChapterEndFeed,
        private val textState: MutableState<String>,
    ) : () -> Unit {
        override fun invoke() {
            viewModel.closeSlot(slotKey)
            textState.value = item.chapterId
        }
    }

    /** 广告回调：标记槽位失败并清除 FrameLayout 上的标记。 */
    private class ClearAction(
        private val viewModel: NativeAdSlotViewModel,
        private val slotKey: String,
        private val layout: FrameLayout,
    ) : () -> Unit {
        override fun invoke() {
            viewModel.failSlot(slotKey)
            // Clearing both tags makes the stamp checks in bindFrame and FrameLoadTask fail, so a
            // later Ready state rebuilds instead of skipping.
            layout.setTag(R.id.b, null)
            layout.tag = null
        }
    }
}
