/*
 * Holds the feedback page route and a 14sp contact-field label in HintColor as reused composable
 * lambdas.
 */
package app.drama.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

internal object FeedbackPageSingletons {
    val feedbackNavComposable: @Composable (NavController) -> Unit = { nav -> FeedbackPage(nav) }
    val contactInfoComposable: @Composable () -> Unit = {
        Text("联系方式（微信号/QQ/QQ邮箱）", color = HintColor, fontSize = 14.sp)
    }
}
