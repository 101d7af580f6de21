/*
 * Shows a full-screen demo verification dialog: a white rounded card with a title, a short
 * explanation and two buttons, and no captcha input at all. Pressing "验证完成" calls onVerified
 * directly, while back press, tapping outside and "取消" all call onDismiss. Nothing here hides the
 * dialog, so the caller must stop showing it after either callback. Turning off the platform
 * default width lets the content fill the whole window, where shared helpers adjust the dim and
 * the layering.
 */
package app.ui.dialog

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import app.ui.components.ClearSystemDimBehind
import app.ui.components.DialogCardPanel
import app.ui.components.overlayOnWindowContent

/** 图形验证码（文案中的"安全验证"）对话框；演示用：点"验证完成"即视为通过 */
@Composable
fun showGraphicCaptchaDialog(onDismiss: () -> Unit, onVerified: () -> Unit) =
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            dismissOnBackPress = true,
            dismissOnClickOutside = true,
            usePlatformDefaultWidth = false,
        ),
    ) {
        ClearSystemDimBehind()
        // The outer box fills the entire dialog window, since the platform width limit is off, so
        // the inner box can center the card on screen.
        Box(modifier = Modifier.fillMaxSize().overlayOnWindowContent()) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                // The card spans the full width minus 24dp on each side, so on a 360dp screen it
                // is 312dp wide.
                DialogCardPanel(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp),
                    shape = RoundedCornerShape(12.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.White),
                    elevation = 6.dp,
                ) {
                    Column(modifier = Modifier.padding(horizontal = 24.dp, vertical = 20.dp)) {
                        Text("安全验证", color = Color(0xFF333333), fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
                        Text(
                            text = "请完成图形验证码。\n（演示：点击下方「验证完成」模拟通过后发送短信验证码）",
                            color = Color(0xFF666666), fontSize = 14.sp,
                            modifier = Modifier.padding(top = 12.dp), lineHeight = 20.sp,
                        )
                        // End arrangement pushes both buttons to the right edge, with cancel
                        // placed before confirm.
                        Row(
                            modifier = Modifier.fillMaxWidth().padding(top = 20.dp),
                            horizontalArrangement = Arrangement.End,
                        ) {
                            TextButton(onClick = onDismiss) { Text("取消", color = Color(0xFF999999)) }
                            // This is the only success path, and it succeeds on a tap without
                            // reading or checking any input.
                            TextButton(onClick = onVerified) { Text("验证完成", color = Color(0xFFF8283A), fontWeight = FontWeight.Medium) }
                        }
                    }
                }
            }
        }
    }
