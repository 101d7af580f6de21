/*
 * Holds shared composable lambdas that draw the cancel and verification-complete button labels as
 * fixed Text content.
 */
package app.ui.dialog

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * [GraphicCaptchaDialog] 中文本按钮复用的内容。
 */
internal object GraphicCaptchaDialogSingletons {
    val cancelLambda: @Composable RowScope.() -> Unit = { Text("取消") }

    val verifiedLambda: @Composable RowScope.() -> Unit = { Text("验证完成") }
}
