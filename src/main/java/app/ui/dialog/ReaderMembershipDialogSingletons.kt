/*
 * Holds two prebuilt composable lambdas as JvmField singletons, so every caller gets the same
 * instances. contentLambda shows the membership dialog with a fixed message and sends its
 * callbacks to private handlers.
 */
package app.ui.dialog

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

object ReaderMembershipDialogSingletons {
    @JvmField val contentLambda: @Composable () -> Unit = { content() }

    private fun onConfirmClick() {}

    private fun onCancelClick() {}

    @Composable
    private fun content() {
        ReaderMembershipRequiredDialog(
            message = "该章节为会员内容,请开通会员后阅读",
            onOpenMembership = { onConfirmClick() },
            onDismissRequest = { onCancelClick() },
        )
    }

    /**
     * Draws a fixed 16sp medium-weight label for use inside a caller's Row.
     */
    @JvmField val buttonLambda: @Composable RowScope.() -> Unit = { buttonLabel() }

    @Composable
    private fun RowScope.buttonLabel() {
        Text(
            text = "开通会员",
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium,
        )
    }
}
