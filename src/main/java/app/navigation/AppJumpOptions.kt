/*
 * Holds optional callbacks for switching tabs and for watching task ads.
 */
package app.navigation

data class AppJumpOptions(
    val onSwitchMainTab: ((MainTab) -> Unit)? = null,
    val onSwitchEarnLanding: ((EarnLandingTab) -> Unit)? = null,
    val onWatchTaskAd: ((Long, Int?) -> Unit)? = null,
)
