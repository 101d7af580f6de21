/*
 * Holds fixed composable lambdas: five draw a single share icon each, and two lay out the share
 * bottom sheet over a dimmed screen. Each is a top-level val, so one lambda instance is reused
 * wherever it is invoked. The two sheet lambdas are identical except for the copy-link flag passed
 * to ComicDetailShareBottomSheetContent.
 */
package app.ui.dialog

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.fendetra.view.R

/** The share icons are drawn at the share sheet's icon size. */
private val ICON_SIZE: Dp = 42.dp

/**
 * Each icon lambda follows the same pattern: a mipmap painter scaled with Fit into a 42dp square,
 * so wide or tall artwork is letterboxed rather than cropped. The Chinese content description is
 * the label accessibility services read aloud.
 */
internal val reportIconLambda: @Composable () -> Unit = {
    Image(
        painter = painterResource(R.mipmap.b0),
        contentDescription = "举报",
        modifier = Modifier.size(ICON_SIZE),
        contentScale = ContentScale.Fit
    )
}

internal val wechatFriendIconLambda: @Composable () -> Unit = {
    Image(
        painter = painterResource(R.mipmap.u1),
        contentDescription = "微信好友",
        modifier = Modifier.size(ICON_SIZE),
        contentScale = ContentScale.Fit
    )
}

internal val momentsIconLambda: @Composable () -> Unit = {
    Image(
        painter = painterResource(R.mipmap.s1),
        contentDescription = "朋友圈",
        modifier = Modifier.size(ICON_SIZE),
        contentScale = ContentScale.Fit
    )
}

internal val qqZoneIconLambda: @Composable () -> Unit = {
    Image(
        painter = painterResource(R.mipmap.t1),
        contentDescription = "QQ/QQ空间",
        modifier = Modifier.size(ICON_SIZE),
        contentScale = ContentScale.Fit
    )
}

internal val copyLinkIconLambda: @Composable () -> Unit = {
    Image(
        painter = painterResource(R.mipmap.r1),
        contentDescription = "复制链接",
        modifier = Modifier.size(ICON_SIZE),
        contentScale = ContentScale.Fit
    )
}

/**
 * Box fills the screen with black at 40% alpha as a scrim, and the sheet column sits at its bottom
 * centre.
 */
internal val bottomSheetPreviewLambda: @Composable () -> Unit = {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.4f))
    ) {
        // Modifier order matters: background is applied before navigationBarsPadding, so the white
        // rounded surface extends behind the navigation bar while the sheet content is inset above
        // it. Only the top corners are rounded (16dp), since the bottom edge meets the screen
        // edge.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.BottomCenter)
                .background(Color.White, RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp))
                .navigationBarsPadding()
        ) {
            // Report and share targets are shown but copy link is hidden; every callback is empty,
            // so taps here change nothing.
            ComicDetailShareBottomSheetContent(
                showReport = true,
                showShareTargets = true,
                showCopyLink = false,
                onWeChat = { },
                onMoments = { },
                onQq = { },
                onReport = { },
                onCopyLink = { },
                onCancel = { }
            )
        }
    }
}

internal val bottomSheetContentLambda: @Composable () -> Unit = {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.4f))
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.BottomCenter)
                .background(Color.White, RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp))
                .navigationBarsPadding()
        ) {
            // Same layout as bottomSheetPreviewLambda except showCopyLink is true, so the
            // copy-link entry also appears.
            ComicDetailShareBottomSheetContent(
                showReport = true,
                showShareTargets = true,
                showCopyLink = true,
                onWeChat = { },
                onMoments = { },
                onQq = { },
                onReport = { },
                onCopyLink = { },
                onCancel = { }
            )
        }
    }
}
