package app.drama.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ui.comic.ComicWorkIntroSection

/** Height a chapter-end ad row keeps while its ad is idle or loading. */
internal val AdSlotMinHeight = 120.dp

private fun readerTextColor(nightMode: Boolean): Color = if (nightMode) Color(0xFFB3B3B3) else Color(0xFF333333)

/**
 * The work's intro row above its first chapter: author, status and score, the tags, and the
 * expandable intro with a link to the detail page. A tap elsewhere on the row is [onClick].
 */
@Composable
internal fun renderSection(
    intro: String,
    score: String?,
    status: String?,
    author: String,
    tags: List<String>,
    nightMode: Boolean,
    style: TextStyle,
    onClick: () -> Unit,
    onDetailClick: () -> Unit,
) {
    var expanded by remember { mutableStateOf(false) }
    val textColor = readerTextColor(nightMode)
    Column(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 12.dp)) {
        val meta = listOfNotNull(author.takeIf { it.isNotBlank() }, status, score).joinToString(" · ")
        if (meta.isNotEmpty()) Text(text = meta, color = textColor, fontSize = 13.sp, style = style)
        if (tags.isNotEmpty()) Text(text = tags.joinToString(" "), color = Color(0xFF999999), fontSize = 12.sp, style = style)
        ComicWorkIntroSection(
            text = intro,
            compact = style,
            expanded = expanded,
            onToggle = { expanded = !expanded },
            title = "作品简介",
            titleColor = textColor,
            modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
            onDetailClick = onDetailClick,
        )
    }
}

/** A chapter's heading row. */
@Composable
internal fun renderTitle(title: String, nightMode: Boolean, style: TextStyle, onClick: () -> Unit) {
    Text(
        text = title,
        color = readerTextColor(nightMode),
        fontSize = 15.sp,
        textAlign = TextAlign.Center,
        style = style,
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 14.dp),
    )
}
