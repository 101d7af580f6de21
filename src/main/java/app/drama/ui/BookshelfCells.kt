package app.drama.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.cover.CoverAsyncImage
import app.reader.ComicGridItem

private val TitleColor = Color(0xFF333333)
private val SubtitleColor = Color(0xFF999999)

/**
 * Bookshelf grid cell: cover (drama works get the "漫剧" mark), title and last-read line; a tap
 * runs onClick.
 */
@Composable
fun BookshelfGridCellDirect(
    comic: ComicGridItem,
    onClick: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight()
            .clickable(onClick = onClick),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(0.72f)
                .clip(RoundedCornerShape(8.dp))
                .background(Color(0xFFE8E8E8))
        ) {
            CoverAsyncImage(
                model = comic.coverImageUrl,
                contentDescription = comic.title,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
            if (comic.productType == 2) DramaCoverMarks(vipVisible = false)
        }
        Spacer(modifier = Modifier.height(6.dp))
        Text(
            text = comic.title,
            fontSize = 14.sp,
            color = TitleColor,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            lineHeight = 18.sp
        )
        Text(
            text = comic.categoryLine,
            fontSize = 12.sp,
            color = SubtitleColor,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            lineHeight = 14.sp
        )
    }
}

/**
 * Bookshelf list row: cover, title, last-read line, and the update line at the bottom; a tap runs
 * onClick.
 */
@Composable
fun BookshelfListCellDirect(
    comic: ComicGridItem,
    onClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .width(78.dp)
                .height(104.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(Color(0xFFE8E8E8))
        ) {
            CoverAsyncImage(
                model = comic.coverImageUrl,
                contentDescription = comic.title,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
            if (comic.productType == 2) DramaCoverMarks(vipVisible = false)
        }
        Spacer(modifier = Modifier.width(12.dp))
        Column(
            modifier = Modifier
                .weight(1f)
                .height(104.dp)
        ) {
            Text(
                text = comic.title,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
                color = TitleColor,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            Spacer(modifier = Modifier.height(6.dp))
            Text(
                text = comic.categoryLine,
                fontSize = 12.sp,
                color = SubtitleColor,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            Spacer(modifier = Modifier.weight(1f))
            Text(
                text = comic.updateLine.orEmpty(),
                fontSize = 12.sp,
                color = SubtitleColor,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}
