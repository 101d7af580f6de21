/*
 * Shows a version-update prompt as a Compose dialog built from an AppVersionConfigDto.
 * AppVersionUpdateDialog reads isForceUpdate once and passes it down through DialogContent to
 * DialogBody, where it decides both whether the dialog can be closed and which buttons appear. The
 * title and message come from the config's displayTitle and updateMessage. The caller's onUpdate
 * and onDismiss callbacks are wired straight to the click handlers, so the only state the dialog
 * keeps is the message's scroll position.
 */
package app.ui.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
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
import app.update.AppVersionConfigDto

@Composable
fun AppVersionUpdateDialog(config: AppVersionConfigDto, onDismiss: () -> Unit, onUpdate: () -> Unit) {
    val forceUpdate = config.isForceUpdate
    // A forced update can be dismissed neither by back press nor by tapping outside.
    Dialog(
        onDismissRequest = { dismissDialog(forceUpdate, onDismiss) },
        properties = DialogProperties(forceUpdate.not(), forceUpdate.not(), false),
        content = { DialogContent(config, forceUpdate, onUpdate, onDismiss) },
    )
}

/**
 * Forwards a dismiss request to onDismiss only when the update is optional, and ignores it
 * otherwise.
 */
private fun dismissDialog(forceUpdate: Boolean, onDismiss: () -> Unit) {
    if (forceUpdate.not()) {
        onDismiss()
    }
}

@Composable
private fun DialogContent(
    config: AppVersionConfigDto,
    forceUpdate: Boolean,
    onUpdate: () -> Unit,
    onDismiss: () -> Unit
) {
    ClearSystemDimBehind()
    // The outer box fills the window and applies overlayOnWindowContent. The inner box then
    // centres the card, which keeps 40dp of margin on each side.
    Box(
        modifier = Modifier
                .fillMaxSize()
                .overlayOnWindowContent(),
        contentAlignment = Alignment.TopStart,
    ) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            DialogCardPanel(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 40.dp, vertical = 0.dp),
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = Color.White),
                elevation = 0.dp,
            ) {
                DialogBody(config, forceUpdate, onUpdate, onDismiss)
            }
        }
    }
}

@Composable
private fun DialogBody(config: AppVersionConfigDto, forceUpdate: Boolean, onUpdate: () -> Unit, onDismiss: () -> Unit) {
    // Children stack top to bottom: title, scrollable message, spacer, divider and button row.
    // Each button row is 48dp tall.
    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Text(
            modifier = Modifier.fillMaxWidth().padding(start = 20.dp, top = 24.dp, end = 20.dp, bottom = 12.dp),
            text = config.displayTitle, color = TitleColor, fontSize = 17.sp, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center,
        )
        // The height cap comes before verticalScroll. A long message therefore stops at 220dp and
        // scrolls inside that space instead of stretching the card.
        Text(
            modifier = Modifier.fillMaxWidth().heightIn(max = 220.dp).verticalScroll(rememberScrollState()).padding(horizontal = 20.dp),
            text = config.updateMessage, color = BodyColor, fontSize = 15.sp, textAlign = TextAlign.Start, lineHeight = 22.sp,
        )
        // The blank 1sp text with 16dp of bottom padding works only as a gap between the message
        // and the divider.
        Text(modifier = Modifier.padding(bottom = 16.dp), text = " ", fontSize = 1.sp)
        HorizontalDivider(thickness = 1.dp, color = DividerColor)
        // A forced update shows a single full-width update button, with no button bound to
        // onDismiss.
        if (forceUpdate) {
            Box(
                modifier = Modifier.fillMaxWidth().height(48.dp).clickable(onClick = onUpdate),
                contentAlignment = Alignment.Center,
            ) {
                Text(text = "立即更新", color = UpdateColor, fontSize = 16.sp, fontWeight = FontWeight.Medium)
            }
        } else {
            Row(modifier = Modifier.fillMaxWidth().height(48.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                // Both halves use weight(1f), so the later and update buttons split the width
                // equally around the 1dp divider.
                Box(
                    modifier = Modifier.weight(1f).fillMaxHeight().clickable(onClick = onDismiss),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(text = "稍后再说", color = LaterColor, fontSize = 16.sp)
                }
                // This vertical divider fills the row height and reuses DividerColor, so it
                // matches the horizontal divider above.
                Box(modifier = Modifier.fillMaxHeight().width(1.dp).background(DividerColor))
                Box(
                    modifier = Modifier.weight(1f).fillMaxHeight().clickable(onClick = onUpdate),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(text = "立即更新", color = UpdateColor, fontSize = 16.sp, fontWeight = FontWeight.Medium)
                }
            }
        }
    }
}

/**
 * The colours are fully opaque ARGB values, since each starts with FF. DividerColor is private to
 * this file, while the others are public.
 */
val TitleColor = Color(0xFF333333)
val BodyColor = Color(0xFF666666)
private val DividerColor = Color(0xFFECECEC)
val LaterColor = Color(0xFF999999)
val UpdateColor = Color(0xFFFF7700)
