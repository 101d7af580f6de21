/*
 * Replaces the system dimming behind dialog windows with a self-drawn scrim when the
 * LocalDarkModeOverlayEnabled flag is true. Code inside a dialog calls ClearSystemDimBehind to set
 * the window's dimAmount to zero, and overlayOnWindowContent then draws 25%-alpha black over the
 * dialog content. Bottom sheets get a transparent scrim color instead. When the flag is false,
 * these paths leave the platform defaults in place.
 */
package app.ui.components

import android.view.View
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.window.DialogWindowProvider

/** 暗色遮罩遮罩颜色，浮层透过该颜色看到主界面内容 */
private val scrimColor = Color.Black.copy(alpha = 0.25f)

/**
 * 在 Dialog 内容组合中调用：仅当启用暗色下层叠效果时，清除系统对 Dialog 窗口的默认变暗，
 * 并依赖 overlayOnWindowContent() 自行绘制遮罩、可保留 onDismissRequest。
 */
@Composable
fun ClearSystemDimBehind() {
    // Reading .value during composition subscribes to the MutableState, so toggling the flag
    // recomposes and repeats this check.
    if (!LocalDarkModeOverlayEnabled.current.value) return
    val view = LocalView.current
    // SideEffect runs after each successful composition, when the view is already attached to the
    // dialog window.
    SideEffect { clearWindowDim(view) }
}

/** 清除 Dialog 窗口的系统变暗（dimAmount=0），叠加层由 overlayOnWindowContent() 绘制。 */
private fun clearWindowDim(view: View) {
    if (view.isInEditMode) return
    // Only a dialog's content view has a DialogWindowProvider parent; in any other host the cast
    // yields null and nothing changes.
    val dialogWindowProvider = view.parent as? DialogWindowProvider ?: return
    // Assigning attributes back, rather than only mutating them, makes the window apply the new
    // dimAmount.
    dialogWindowProvider.window?.let { window ->
        window.attributes = window.attributes.apply { dimAmount = 0f }
    }
}

/** BottomSheet 的自绘遮罩颜色：暗色下层叠时透明，否则用默认。 */
@Composable
fun modalBottomSheetScrimColor(): Color =
    if (LocalDarkModeOverlayEnabled.current.value) {
        Color.Transparent
    } else {
        BottomSheetDefaults.ScrimColor
    }

/**
 * 在 Dialog 根内容上绘制半透明遮罩（绘制在内容之上）。
 * 仅当启用暗色下层叠时生效，用于保留点击系统关闭的同时实现自绘遮罩。
 */
@Composable
fun Modifier.overlayOnWindowContent(): Modifier =
    if (!LocalDarkModeOverlayEnabled.current.value) this
    else drawWithContent {
        drawContent()
        // Drawing after drawContent places the scrim on top of the dialog's own content, not
        // behind it.
        drawRect(color = scrimColor)
    }

/** 对外暴露遮罩颜色 */
fun getScrimColor(): Color = scrimColor
