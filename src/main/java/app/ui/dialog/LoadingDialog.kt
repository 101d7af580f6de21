/*
 * Shows a blocking, full-screen loading dialog for as long as the caller passes isVisible as true.
 * showLoadingDialog sets up the dialog window and hands drawing to the private
 * loadingDialogContent, which centers a white rounded card holding a loading indicator and an
 * optional message. Closing depends entirely on the caller's state, because the dialog ignores
 * back presses and outside taps.
 */
package app.ui.dialog

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import app.ui.components.ClearSystemDimBehind
import app.ui.components.overlayOnWindowContent
import app.ui.components.DialogCardPanel
import app.ui.components.LoadingIndicator


/**
 * 全局通用加载弹窗。
 *
 * 显示期间为模态 Dialog，不能通过返回键或点击外部关闭。
 *
 * @param isVisible 是否显示加载弹窗
 * @param message 加载提示文案；为空白时只显示加载指示器
 */
@Composable
fun showLoadingDialog(
    isVisible: Boolean,
    message: String = "加载中…"
) {
    // When isVisible becomes false on a later recomposition, the Dialog leaves composition.
    // Because onDismissRequest is empty, this is the only way it closes.
    if (isVisible) {
        // Turning usePlatformDefaultWidth off stops the platform from capping the window width, so
        // the fillMaxSize Box below can cover the whole screen.
        Dialog(
            onDismissRequest = { },  // 加载态不开放取消
            properties = DialogProperties(
                dismissOnBackPress = false,
                dismissOnClickOutside = false,
                usePlatformDefaultWidth = false           // 全屏铺满
            ),
            content = {
                ClearSystemDimBehind()
                loadingDialogContent(message)
            }
        )
    }
}

@Composable
private fun loadingDialogContent(message: String) {
    // 铺满屏幕，居中显示白色圆角卡片
    Box(
        modifier = Modifier.fillMaxSize().overlayOnWindowContent(),
        contentAlignment = Alignment.Center
    ) {
        // wrapContentSize sizes the card to its Column. With a blank message that is 36dp plus
        // 32dp padding on each side, so 100dp wide and 92dp tall.
        DialogCardPanel(
            modifier = Modifier.wrapContentSize(),
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White),
            elevation = 6.dp,
            content = {
                Column(
                    modifier = Modifier.padding(horizontal = 32.dp, vertical = 28.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    LoadingIndicator(modifier = Modifier.size(36.dp))
                    // An empty or whitespace-only message such as "  " shows only the indicator
                    // and also drops the 16dp gap above the text.
                    if (message.isNotBlank()) {
                        Text(
                            text = message,
                            modifier = Modifier.padding(top = 16.dp),
                            color = Color(0xFF333333),
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Medium,
                            textAlign = TextAlign.Center
                        )
                    }
                }
            }
        )
    }
}
