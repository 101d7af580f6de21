/*
 * Holds composable lambdas as object-level values, so every caller gets the same instances. These
 * are two text blocks for the privacy dialog's buttons and a wrapper that shows PrivacyDialog.
 */
package app.ui.dialog

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * 隐私对话框所用的可组合 lambda 单例：按钮文字内容，以及以空回调调用 showPrivacyDialog 的内容。
 */
internal object PrivacyDialogSingletons {
    val textButtonLambda: @Composable RowScope.() -> Unit = { disagreeText() }
    @Composable private fun RowScope.disagreeText() = Text("不同意并退出", color = Color(0xFF888888), fontSize = 14.sp)

    val confirmTextLambda: @Composable RowScope.() -> Unit = { agreeText() }
    @Composable private fun RowScope.agreeText() = Text("同意", fontSize = 15.sp, fontWeight = FontWeight.Medium)

    val buttonLambda: @Composable () -> Unit = { buttonContent() }
    /**
     * Passes a no-op callback, so any result PrivacyDialog reports through it is ignored.
     */
    @Composable private fun buttonContent() = PrivacyDialog(::onNoOp)
    private fun onNoOp() {}
}
