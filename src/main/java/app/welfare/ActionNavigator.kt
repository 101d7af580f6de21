/*
 * Converts a welfare task jump into a navigation request via toNavRequest and passes it, with the
 * optional callbacks, to navigateRequestExt, whose Boolean result is returned unchanged.
 */
package app.welfare

import androidx.navigation.NavController
import app.navigation.AppJumpOptions
import app.navigation.EarnLandingTab
import app.navigation.MainTab
import app.navigation.navigateRequestExt
import app.navigation.toNavRequest

/** 福利中心动作导航（委托 [DeepLinkRouter]） */
fun NavController.navigateToJump(
    jump: WelfareTaskJump,
    fallbackTitle: String = "",
    onSwitchMainTab: ((MainTab) -> Unit)? = null,
    onSwitchEarnLanding: ((EarnLandingTab) -> Unit)? = null,
    onWatchTaskAd:
        ((Long, Int?) -> Unit)? = null,
): Boolean {
    val request = jump.toNavRequest(fallbackTitle)
    // Each callback defaults to null and is forwarded as-is inside AppJumpOptions; nothing here
    // inspects or alters the request.
    return navigateRequestExt(
        request = request,
        options = AppJumpOptions(
            onSwitchMainTab = onSwitchMainTab,
            onSwitchEarnLanding = onSwitchEarnLanding,
            onWatchTaskAd = onWatchTaskAd,
        ),
    )
}
