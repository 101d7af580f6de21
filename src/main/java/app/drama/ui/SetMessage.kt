package app.drama.ui

import androidx.compose.runtime.MutableState

/**
 * 缓存提示设置入口
 *
 * @param message String 缓存提示文本
 * @param cacheSizeText MutableState<String> 缓存文案状态
 * @return Unit 更新完成
 */
fun setMessage(message: String, cacheSizeText: MutableState<String>) {
    // Only delegates; the message replaces the whole cache size text.
    cacheSizeText.value = message
}
