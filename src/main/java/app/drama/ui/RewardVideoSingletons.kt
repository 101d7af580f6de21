/*
 * Holds composable lambdas for a reward-video unlock prompt: two labels that draw 12sp
 * medium-weight text for the unlock and membership buttons, and an overlay that centers
 * ReaderRewardVideoConfirmOverlay on a grey backdrop. The RowScope receiver means the labels can
 * only be invoked inside a row scope, such as a button's content slot.
 */
package app.drama.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Because the lambdas live in an object, each exists once, so every reference to them gets the
 * same function instance.
 */
object RewardVideoSingletons {
    /**
     * 解锁按钮文字
     */
    val unlockTextLambda: @Composable RowScope.() -> Unit = {
        Text(
            text = "立即解锁",
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium
        )
    }

    /**
     * VIP按钮文字
     */
    val vipTextLambda: @Composable RowScope.() -> Unit = {
        Text(
            text = "开通会员",
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium
        )
    }

    /**
     * Overlay内容
     */
    val overlayLambda = @Composable {
        // fillMaxSize makes the grey backdrop cover whatever bounds the caller gives this lambda.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color(0xFF666666)),
            contentAlignment = Alignment.Center
        ) {
            ReaderRewardVideoConfirmOverlay(
                onUnlockWithVideo = { },
                onCloseExitReader = { },
                onOpenMembership = { }
            )
        }
    }
}
