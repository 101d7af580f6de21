/*
 * Holds the current login prompt and a retry counter as state flows. Callers write through
 * showPrompt, clearPrompt and incrementRetryCount, while observers read only the read-only prompt
 * and retryCountFlow views.
 */
package api

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 登录拦截提示与重试状态存储
 */
object LoginPromptStore {

    data class LoginPrompt(
        val message: String
    )

    private val promptState = MutableStateFlow<LoginPrompt?>(null)
    val prompt: StateFlow<LoginPrompt?> = promptState.asStateFlow()

    private val retryCount = MutableStateFlow(0)
    val retryCountFlow: StateFlow<Int> = retryCount.asStateFlow()

    /**
     * 设置并显示提示，空文案时使用错误码表中的默认文案
     */
    fun showPrompt(message: String) {
        val sanitizedMessage = message.trim()
        /**
         * Trimming runs first, so a whitespace-only message counts as empty and still shows the
         * text ErrorMessages gives for an empty code.
         */
        val finalMessage = if (sanitizedMessage.isEmpty()) {
            ErrorMessages.messageForCode("")
        } else {
            sanitizedMessage
        }
        promptState.value = LoginPrompt(finalMessage)
    }

    /**
     * 清理提示
     */
    fun clearPrompt() {
        promptState.value = null
    }

    /**
     * 自增重试次数
     */
    fun incrementRetryCount() {
        retryCount.value += 1
    }
}
