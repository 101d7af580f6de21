/*
 * Renders a card-style section inside dialogs and bottom sheets and picks its container from the
 * LocalDarkModeOverlayEnabled flag. With the flag set, it uses a Box with only a clipped
 * containerColor background. Otherwise it delegates to a Material Card with the given shape,
 * colors and elevation.
 */
package app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.Card
import androidx.compose.material3.CardColors
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp

/**
 * 通用面板：在 AlertDialog / ModalBottomSheet 等浮层里用作“卡片”样式板块。
 *
 * - 暗色下层叠效果开启时：用 Box + background/clip 替代 Card，透明区域能透出主界面；
 * - 否则：使用 Card，保持原有视觉（颜色、阴影、圆角）。
 */
@Composable
fun DialogCardPanel(
    modifier: Modifier,
    shape: Shape,
    colors: CardColors,
    elevation: Dp,
    content: @Composable () -> Unit
) {
    if (LocalDarkModeOverlayEnabled.current.value) {
        // In this branch the elevation and the content color from colors are not applied. Clip
        // comes before background so the fill follows the shape's corners.
        Box(
            modifier = modifier
                .clip(shape)
                .background(colors.containerColor)
        ) {
            content()
        }
    } else {
        // The elevation parameter becomes only the default elevation; the other elevation states
        // come from CardDefaults.
        Card(
            modifier = modifier,
            shape = shape,
            colors = colors,
            elevation = CardDefaults.cardElevation(defaultElevation = elevation)
        ) {
            content()
        }
    }
}
