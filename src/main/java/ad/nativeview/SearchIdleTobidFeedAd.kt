package ad.nativeview

import android.widget.FrameLayout
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import app.ads.NativeAdSlotViewModel
import app.ads.NativeAdState
import app.common.findActivity
import com.fendetra.view.R

private const val SEARCH_IDLE_SLOT = "search_idle"

/**
 * The ToBid native feed ad above the idle search page. Nothing is shown until the ad is ready; a
 * failed or dismissed ad leaves nothing, and the ad is released when the item leaves.
 */
@Composable
fun SearchIdleTobidFeedAd(modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val activity = remember(context) { context.findActivity() } ?: return
    val slots = remember { NativeAdSlotViewModel() }
    DisposableEffect(slots) { onDispose { slots.releaseAll() } }
    LaunchedEffect(slots) {
        slots.loadAd(activity, SEARCH_IDLE_SLOT, context.getString(R.string.search_idle_feed_placement))
    }
    val state by remember(slots) { slots.observeSlot(SEARCH_IDLE_SLOT) }.collectAsState()
    val ready = state as? NativeAdState.Ready ?: return
    AndroidView(
        factory = { FrameLayout(it) },
        modifier = modifier,
        update = { frame ->
            NativeAdRenderer2.showNativeAd(
                activity, frame, ready.data, false, ready.drawPlacementCode,
                null, { slots.closeSlot(SEARCH_IDLE_SLOT) }, { slots.failSlot(SEARCH_IDLE_SLOT) },
            )
        },
    )
}
