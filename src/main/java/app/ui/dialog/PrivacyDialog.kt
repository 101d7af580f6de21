/*
 * Shows a privacy consent prompt that the user must answer before continuing, since the back key,
 * outside taps and dismiss requests are all ignored. The welcome text is built once per
 * composition with the accent colour and shown in a height-capped scrolling area, with link taps
 * forwarded to the caller. Declining finishes the task's activities. Accepting first stores the
 * agreed flag in PrefsStore and then calls onAccept. The dialog stays on screen until the caller
 * stops composing it.
 */
package app.ui.dialog

import android.app.Activity
import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import app.store.PrefsStore
import app.ui.AgreementLinkedText
import app.ui.buildWelcomeText
import app.ui.components.ClearSystemDimBehind
import app.ui.components.overlayOnWindowContent
import app.ui.components.DialogCardPanel

/**
 * Shared by the highlighted spans of the welcome text and the confirm button's background, so the
 * two always match.
 */
private val accentColor = Color(0xFFFF7700)
private val textColor = Color(0xFF333333)

/**
 * Both callbacks default to no-ops. With the default onAccept, accepting saves the flag but the
 * dialog stays visible, because only the caller can remove it from composition.
 */
@Composable
fun PrivacyDialog(
    onAccept: () -> Unit = {},
    onLinkClick: (String, String) -> Unit = { _, _ ->
        // 默认忽略链接点击
    }
) {
    // Read once here and captured by both button handlers: one casts it to Activity to close the
    // app, the other passes it to PrefsStore.
    val context = LocalContext.current
    // Rebuilt on each recomposition of this function. The accent colour passed in styles the
    // agreement links.
    val annotatedText = buildWelcomeText(accentColor)

    // The empty onDismissRequest, together with the disabled dismiss flags, leaves the two buttons
    // as the only way to respond. usePlatformDefaultWidth = false lets the card span the window
    // minus its 24dp side padding.
    Dialog(
        onDismissRequest = {
            // 禁止外部取消
        },
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false
        )
    ) {
        ClearSystemDimBehind()
        Box(
            modifier = Modifier.fillMaxSize().overlayOnWindowContent(),
            contentAlignment = Alignment.TopStart
        ) {
        // The outer box fills the window content, and this inner box centres the card in it both
        // vertically and horizontally.
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
        DialogCardPanel(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White),
            elevation = 6.dp
        ) {
            Column(
                modifier = Modifier.padding(20.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = "用户隐私保护提示",
                    modifier = Modifier.fillMaxWidth(),
                    color = Color.Black,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
                )

                Spacer(Modifier.height(14.dp))

                // Capping the height at 360dp and scrolling inside keeps the buttons reachable
                // when the text is long. Shorter text takes only its natural height.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 20.dp)
                        .heightIn(max = 360.dp)
                        .verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    AgreementLinkedText(
                        text = annotatedText,
                        style = TextStyle(color = textColor, fontSize = 14.sp, lineHeight = 22.sp),
                        onOpenAgreement = onLinkClick
                    )
                }

                Spacer(Modifier.height(20.dp))

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceEvenly,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // finishAffinity closes every activity in this task. If the context is not an
                    // Activity, the safe cast yields null, nothing happens, and the dialog stays
                    // open.
                    TextButton(onClick = {
                        // 不同意 → 退出应用
                        (context as? Activity)?.finishAffinity()
                    }) {
                        PrivacyDialogSingletons.textButtonLambda(this)
                    }

                    // The flag is written before onAccept runs, so any code the callback triggers
                    // that reads PrefsStore already sees the agreement.
                    Button(
                        onClick = {
                            // 写入“已同意”并通知上层继续
                            PrefsStore.getInstance(context).setPrivacyAgreed(true)
                            onAccept()
                        },
                        shape = RoundedCornerShape(22.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = accentColor,
                            contentColor = Color.White
                        )
                    ) {
                        PrivacyDialogSingletons.confirmTextLambda(this)
                    }
                }
            }
        }
        }
        }
    }
}
