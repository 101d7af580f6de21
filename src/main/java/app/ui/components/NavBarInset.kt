/*
 * Turns the navigation-bar insets into padding and returns only the bottom part.
 */
package app.ui.components

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp

/** 列表底部留白用：系统导航栏的高度。 */
object NavBarInset {
    /**
     * Must be called from composition, and its callers recompose when the insets change.
     */
    @Composable
    fun height(): Dp = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
}
