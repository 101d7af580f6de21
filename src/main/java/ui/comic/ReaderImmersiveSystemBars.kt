/*
 * Switches the host window between full-screen immersive mode and visible, colored system bars. A
 * DisposableEffect keyed on hideSystemBars hides or shows the bars whenever the flag changes, and
 * shows them again on dispose. A SideEffect runs after each successful recomposition and repaints
 * bar colors and icon contrast, but only while the bars are visible. Both blocks do nothing in the
 * editor preview and cast the view's context to Activity.
 */
package ui.comic

import android.app.Activity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

/**
 * 沉浸式阅读时隐藏系统栏（阅读页全屏）。
 *
 * [hideSystemBars]：有系统栏时应为 **false**；全屏沉浸时为 **true**。
 *
 * @param statusBarColor 系统栏非沉浸时的状态栏底色（与内容区同色则顶栏融入背景）。
 * @param navigationBarColor 导航栏底色。
 */
@Composable
fun ReaderImmersiveSystemBars(
    hideSystemBars: Boolean,
    statusBarColor: Color,
    navigationBarColor: Color,
    lightStatusBarContent: Boolean? = null,
    lightNavigationBarContent: Boolean? = null,
) {
    val view = LocalView.current
    // Without an explicit choice, a background above half luminance gets light-appearance (dark)
    // icons; white at 1.0 gives true, and black at 0 gives false.
    val isLightStatus = lightStatusBarContent ?: (statusBarColor.luminance() > .5f)
    val isLightNav = lightNavigationBarContent ?: (navigationBarColor.luminance() > .5f)
    DisposableEffect(hideSystemBars) {
        // Preview rendering has no real window, so the effect returns a result whose dispose does
        // nothing.
        if (view.isInEditMode) {
            return@DisposableEffect object : DisposableEffectResult {
                override fun dispose() {}
            }
        }
        val window = (view.context as Activity).window
        val insetsController = WindowCompat.getInsetsController(window, view)
        if (hideSystemBars) {
            insetsController.hide(WindowInsetsCompat.Type.systemBars())
            // In this mode a swipe reveals the bars only temporarily, and the window stays
            // immersive.
            insetsController.systemBarsBehavior =
                WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        } else {
            insetsController.show(WindowInsetsCompat.Type.systemBars())
        }
        object : DisposableEffectResult {
            /**
             * Dispose runs before the effect re-runs with a new flag and when the composable
             * leaves composition, so the window is not left with hidden bars.
             */
            override fun dispose() {
                insetsController.show(WindowInsetsCompat.Type.systemBars())
            }
        }
    }
    SideEffect {
        // While the bars are hidden, colors are not touched; they are applied on the first
        // recomposition after the bars come back.
        if (view.isInEditMode || hideSystemBars) return@SideEffect
        val window = (view.context as Activity).window
        val insetsController = WindowCompat.getInsetsController(window, view)
        window.statusBarColor = statusBarColor.toArgb()
        window.navigationBarColor = navigationBarColor.toArgb()
        insetsController.isAppearanceLightStatusBars = isLightStatus
        insetsController.isAppearanceLightNavigationBars = isLightNav
    }
}
