/*
 * Works out status and navigation bar colours and icon styles during composition, then writes them
 * to the hosting Activity's window from a SideEffect. With the dark-mode overlay on, both bars
 * become transparent and use dark appearance.
 */
package app.ui.components

import android.app.Activity
import android.view.View
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

@Composable
fun SystemBarColors(
        statusBarColor: Color,
        lightStatusIcons: Boolean? = null,
        navigationBarColor: Color? = null,
        lightNavigationIcons: Boolean? = null,
) {
	val view = LocalView.current
	val darkModeEnabled = LocalDarkModeOverlayEnabled.current.value
	val effectiveStatusBarColor =
		if (darkModeEnabled) {
			Color.Transparent
		} else {
			statusBarColor
		}
	// With no explicit choice, light appearance follows luminance above 0.5, so white (1.0) gives
	// true and black (0.0) gives false.
	val effectiveLightStatusIcons =
		if (darkModeEnabled) false else lightStatusIcons ?: (statusBarColor.luminance() > 0.5f)
	val effectiveNavigationBarColor = if (darkModeEnabled) Color.Transparent else (navigationBarColor ?: Color.Transparent)
	// A missing navigation colour defaults to light appearance (true), even though that bar is
	// drawn transparent.
	val effectiveLightNavigationIcons =
		if (darkModeEnabled) false
		else lightNavigationIcons ?: (navigationBarColor?.luminance()?.let { it > 0.5f } ?: true)

	// SideEffect runs only after composition commits, so the window changes stay outside
	// composition and use the latest values.
	SideEffect {
		applySystemBarColors(
			view = view,
			statusBarColor = effectiveStatusBarColor,
			lightStatusIcons = effectiveLightStatusIcons,
			navigationBarColor = effectiveNavigationBarColor,
			lightNavigationIcons = effectiveLightNavigationIcons,
		)
	}
}

private fun applySystemBarColors(
	view: View,
	statusBarColor: Color,
	lightStatusIcons: Boolean,
	navigationBarColor: Color,
	lightNavigationIcons: Boolean,
) {
	// Layout previews have no real Activity window, so nothing is applied there.
	if (view.isInEditMode) return
	val activity = view.context as Activity
	val window = activity.window
	val windowInsetsController = WindowCompat.getInsetsController(window, view)

	window.statusBarColor = statusBarColor.toArgb()
	windowInsetsController.isAppearanceLightStatusBars = lightStatusIcons

	window.navigationBarColor = navigationBarColor.toArgb()
	windowInsetsController.isAppearanceLightNavigationBars = lightNavigationIcons
}
