/*
 * Shows a modal bottom sheet of report, share and copy-link actions for a comic detail screen.
 * ComicDetailShareBottomSheet composes nothing while not visible. Otherwise it hosts a fully
 * expanded ModalBottomSheet and passes its flags and callbacks to
 * ComicDetailShareBottomSheetContent, wrapping copy-link so the sheet also dismisses. The content
 * stacks a drawn handle bar, an optional report row, an optional share row, a divider and a cancel
 * line. Every action is a ShareIconTextCell taking one equal weight, and spacers fill unused slots
 * so each row always splits into four columns.
 */
package app.ui.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.R
import app.ui.components.ClearSystemDimBehind
import app.ui.components.overlayOnWindowContent
import app.ui.components.modalBottomSheetScrimColor

@Composable
fun ComicDetailShareBottomSheet(
    visible: Boolean,
    onDismissRequest: () -> Unit,
    showReport: Boolean = true,
    showShareTargets: Boolean = false,
    showCopyLink: Boolean = false,
    onReport: () -> Unit = {},
    onWeChat: () -> Unit = {},
    onMoments: () -> Unit = {},
    onQq: () -> Unit = {},
    onCopyLink: () -> Unit = {},
    onAddToShelf: (() -> Unit)? = null,
) {
    // Returning early removes the sheet and its remembered state from composition, so a fresh
    // sheet state is created each time visible becomes true again.
    if (!visible) return
    // Skipping the partially expanded state makes the sheet open straight to its full content
    // height and close without a half-open stop.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    
    // The built-in drag handle is turned off with dragHandle = null; the content draws its own
    // grey bar instead, and only the top corners are rounded with cornerRadius.
    ModalBottomSheet(
        onDismissRequest = onDismissRequest,
        sheetState = sheetState,
        containerColor = Color.White,
        shape = RoundedCornerShape(topStart = cornerRadius, topEnd = cornerRadius),
        scrimColor = modalBottomSheetScrimColor(),
        dragHandle = null,
    ) {
        ClearSystemDimBehind()

        // 复制链接后关闭弹窗
        val handleCancel = {
            onCopyLink()
            onDismissRequest()
        }

        // Only copy-link is wrapped to dismiss; report, WeChat, Moments, QQ and add-to-shelf
        // callbacks are passed through unchanged, so the sheet stays open after them unless the
        // caller hides it.
        ComicDetailShareBottomSheetContent(
            showReport = showReport,
            showShareTargets = showShareTargets,
            showCopyLink = showCopyLink,
            onReport = onReport,
            onWeChat = onWeChat,
            onMoments = onMoments,
            onQq = onQq,
            onCopyLink = handleCancel,
            onCancel = onDismissRequest,
            onAddToShelf = onAddToShelf,
        )
    }
}

/**
 * Takes no visibility flag: the handle bar, divider and cancel line are always drawn, the report
 * row only when showReport is true, and the share row when either share flag is true.
 */
@Composable
internal fun ComicDetailShareBottomSheetContent(
    showReport: Boolean,
    showShareTargets: Boolean,
    showCopyLink: Boolean,
    onReport: () -> Unit,
    onWeChat: () -> Unit,
    onMoments: () -> Unit,
    onQq: () -> Unit,
    onCopyLink: () -> Unit,
    onCancel: () -> Unit,
    onAddToShelf: (() -> Unit)? = null,
) {
    // Turning off includeFontPadding removes Android's extra font padding so 12sp labels sit at
    // the given spacing under their icons; the cancel text reuses this style with the size raised
    // to 16sp.
    val textStyle = TextStyle(
        color = textColor,
        fontSize = smallTextSize,
        platformStyle = PlatformTextStyle(includeFontPadding = false)
    )

    // navigationBarsPadding keeps the cancel line above the system navigation bar rather than
    // under it.
    Column(
        modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .overlayOnWindowContent(),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top
    ) {
        // 顶部拖动指示条
        Box(
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .padding(top = 12.dp, bottom = 6.dp)
                .width(36.dp)
                .height(4.dp)
                .background(Color(0xFFD8D8D8), shape = RoundedCornerShape(10.dp))
        )

        // 举报按钮（如果启用）
        if (showReport) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 4.dp, top = 16.dp, end = 4.dp, bottom = 4.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Tint Color.Unspecified keeps the drawable's own colors instead of tinting it
                // with the content color; every icon here does the same.
                ShareIconTextCell("举报", onReport, textStyle) {
                    Icon(
                        painter = painterResource(R.drawable.ic_report),
                        contentDescription = null,
                        tint = Color.Unspecified,
                        modifier = Modifier.size(iconSize)
                    )
                }
                // The reader's shelf entry, when given, takes the second quarter. Empty quarters
                // pin the report cell to the first quarter, so it lines up with the first cell of
                // the share row below.
                if (onAddToShelf != null) ShareIconTextCell("加入书架", onAddToShelf, textStyle) {}
                // Weights always total four, so each cell is a quarter wide: with a shelf entry
                // the row is report, shelf, spacer, spacer; without one it is report plus three
                // spacers. The shelf cell passes an empty icon, so only its label shows under a
                // blank icon-sized box.
                Spacer(Modifier.weight(1f))
                Spacer(Modifier.weight(1f))
                if (onAddToShelf == null) Spacer(Modifier.weight(1f))
            }
        }

        // 分享按钮
        if (showShareTargets || showCopyLink) {
            // Top padding is 16dp when a report row sits above and 20dp when the share row follows
            // the handle bar directly.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 4.dp)
                    .padding(top = if (showReport) 16.dp else 20.dp, bottom = 12.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                if (showShareTargets) {
                    ShareIconTextCell("微信好友", onWeChat, textStyle) {
                        Icon(
                            painter = painterResource(R.drawable.ic_share_wechat_transparent),
                            contentDescription = null,
                            tint = Color.Unspecified,
                            modifier = Modifier.size(iconSize)
                        )
                    }
                    ShareIconTextCell("朋友圈", onMoments, textStyle) {
                        Icon(
                            painter = painterResource(R.drawable.ic_share_moments_transparent),
                            contentDescription = null,
                            tint = Color.Unspecified,
                            modifier = Modifier.size(iconSize)
                        )
                    }
                    ShareIconTextCell("QQ/QQ空间", onQq, textStyle) {
                        Icon(
                            painter = painterResource(R.drawable.ic_share_qq_transparent),
                            contentDescription = null,
                            tint = Color.Unspecified,
                            modifier = Modifier.size(iconSize)
                        )
                    }
                }
                if (showCopyLink) {
                    ShareIconTextCell("复制链接", onCopyLink, textStyle) {
                        Icon(
                            painter = painterResource(R.drawable.ic_copy_link),
                            contentDescription = null,
                            tint = Color.Unspecified,
                            modifier = Modifier.size(iconSize)
                        )
                    }
                }
                // Spacers keep four weights: both flags give three targets plus copy-link and no
                // spacer; only share targets give three cells plus one spacer; only copy-link
                // gives one cell plus three spacers, placing it in the first quarter under the
                // report cell.
                if (!showShareTargets) { Spacer(Modifier.weight(1f)); Spacer(Modifier.weight(1f)); Spacer(Modifier.weight(1f)) }
                if (!showCopyLink) { Spacer(Modifier.weight(1f)) }
            }
        }
        
        // The divider is drawn even when both action rows are hidden, leaving just the handle,
        // divider and cancel. The cancel text below applies clickable before padding, so its 16dp
        // vertical padding is part of the tap area.
        HorizontalDivider(
            modifier = Modifier.padding(top = 14.dp),
            thickness = 1.dp,
            color = Color(0xFFECECEC)
        )
        
        // 取消按钮
        Text(
            text = "取消",
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = onCancel)
                .padding(vertical = 16.dp),
            color = textColor,
            fontSize = 16.sp,
            textAlign = TextAlign.Center,
            style = textStyle.copy(fontSize = 16.sp)
        )
    }
}

/**
 * The RowScope receiver is needed for weight(1f), which gives every cell an equal share of the
 * row. The whole column is clickable, and the fixed icon-sized box keeps labels level even when
 * the icon lambda draws nothing.
 */
@Composable
private fun RowScope.ShareIconTextCell(
    text: String,
    onClick: () -> Unit,
    textStyle: TextStyle,
    icon: @Composable () -> Unit
) {
    Column(
        modifier = Modifier
            .weight(1f)
            .clickable(onClick = onClick),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(
            modifier = Modifier.size(iconSize),
            contentAlignment = Alignment.Center
        ) {
            icon()
        }
        Spacer(Modifier.height(iconSpacing))
        // Labels wrap to at most two lines with a 16sp line height; longer text is cut off after
        // the second line.
        Text(text, textAlign = TextAlign.Center, lineHeight = 16.sp, maxLines = 2, style = textStyle)
    }
}

/**
 * Used both for each cell's icon box and for each Icon's own size, so icons fill their box
 * exactly.
 */
private val iconSize: Dp = 42.dp
private val iconSpacing: Dp = 10.dp
/**
 * Shared by the action labels and the cancel text.
 */
private val textColor = Color(0xFF333333)
private val smallTextSize = 12.sp
private val cornerRadius = 16.dp
