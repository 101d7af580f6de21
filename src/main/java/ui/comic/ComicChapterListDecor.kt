/*
 * Draws two decorations for chapter lists. The corner badge picks both its image and its
 * accessibility text from the free flag. The VIP overlay dims its whole area and centres a member
 * badge on top. Both take a caller modifier and share this file's private size and colour
 * constants.
 */
package ui.comic

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.fendetra.view.R

@Composable
fun ComicChapterCatalogCornerBadge(free: Boolean, modifier: Modifier = Modifier) {
    // When free is true the badge shows R.mipmap.N, otherwise R.mipmap.r0, and the content
    // description changes to match.
    val imageRes = if (free) R.mipmap.N else R.mipmap.r0
    Image(
        painter = painterResource(imageRes),
        contentDescription = if (free) "免费" else "VIP专享",
        modifier = modifier.size(BADGE_SIZE),
        contentScale = ContentScale.Fit,
    )
}

/** VIP 章节的半透明遮罩，居中显示会员标识 */
@Composable
fun ComicChapterVipLockOverlay(modifier: Modifier = Modifier) {
    Box(
        modifier = modifier
            .fillMaxSize()
            ,
        contentAlignment = Alignment.TopStart,
    ) {
        // Drawn before the image so the translucent tint sits underneath the badge instead of
        // covering it.
        Box(Modifier.fillMaxSize().background(OVERLAY_COLOR))
        Image(
            painter = painterResource(R.mipmap.q0),
            contentDescription = "会员专享",
            modifier = Modifier.align(Alignment.Center).size(36.dp),
            contentScale = ContentScale.Fit,
        )
    }
}

private val OVERLAY_COLOR = Color(0x66000000)
private val BADGE_SIZE = 60.dp
