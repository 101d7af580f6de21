package app.welfare

import androidx.navigation.NavController
import app.navigation.AppJumpOptions
import app.navigation.DeepLinkRouter

/** 福利中心动作导航（委托 [DeepLinkRouter]） */
fun NavController.navigateToJump(
    jump: WelfareTaskJump,
    fallbackTitle: String = "",
    onSwitchMainTab: ((app.task.MainTab) -> Unit)? = null,
    onSwitchEarnLanding: ((EarnLanding?) -> Unit)? = null,
    onWatchTaskAd:
        ((app.task.WelfareTaskDef, (Boolean, String?) -> Unit) -> Unit)? = null,
): Boolean {
    // fallbackTitle is handed to toNavRequest along with the jump.
    val request = DeepLinkRouter.toNavRequest(jump, fallbackTitle)
    // The three callbacks go into AppJumpOptions unchanged; the result of navigateRequestExt is
    // returned as is.
    return DeepLinkRouter.navigateRequestExt(
        controller = this,
        request = request,
        options = AppJumpOptions(
            onSwitchMainTab = onSwitchMainTab,
            onSwitchEarnLanding = onSwitchEarnLanding,
            onWatchTaskAd = onWatchTaskAd,
        ),
    )
}
