package app.ui.components

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.compositionLocalOf

/**
 * 暗色下层叠效果：底层浮层用半透明遮罩透出主界面。
 * 为 true 时 Dialog 不变暗、弹窗内容加半透明底层板块，用户仍可点系统取消。
 * 需在 MainActivity / 预览根部通过 CompositionLocalProvider 提供。
 */
val LocalDarkModeOverlayEnabled = compositionLocalOf<MutableState<Boolean>> {
    // Reading this without a provider throws, so every root must supply the state.
    error("LocalDarkModeOverlayEnabled 未提供，请在 MainActivity 或预览中 CompositionLocalProvider")
}
