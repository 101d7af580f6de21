/*
 * Provides the shared building blocks for mixed-channel sections: a white card with rounded
 * corners and a header row holding a title and an optional clickable "view all" link. The card
 * sets its size, clip, background and padding, then runs the caller's content in its ColumnScope.
 * The header keeps no state and passes each click to onViewAll.
 */
package ui.page.mixed

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fendetra.view.R

/**
 * These colours are private to this file, and the banner component repeats the same values as
 * literals.
 */
private val white = Color(0xFFFFFFFF)

private val primaryTextColor = Color(0xFF333333)

private val secondaryTextColor = Color(0xFF999999)



/**

 * 分区容器卡片。

 * UI 层仅负责声明“怎么显示”，不处理任何业务动作。

 */

@Composable

internal fun MixedChannelCard(

    modifier: Modifier = Modifier,

    content: @Composable ColumnScope.() -> Unit,

) {

    // Modifier order matters here. The caller's modifier comes first, then clip before background
    // so the white fill follows the 12dp corners, and padding last so it insets the content inside
    // the card instead of around it.
    Column(

        modifier = modifier

            .fillMaxWidth()

            .clip(RoundedCornerShape(12.dp))

            .background(white)

            .padding(12.dp),

        verticalArrangement = Arrangement.Top,

        horizontalAlignment = Alignment.Start,

        content = content,

    )

}



/**

 * 模块头部区域。

 * - 左侧显示模块标题；

 * - 右侧可选显示“查看全部”。

 *

 * @param title 模块标题文本。

 * @param showViewAll 是否显示“查看全部”入口，默认显示。

 * @param onViewAll “查看全部”点击回调。

 * @param modifier 外部传入布局修饰符。

 * @param viewAllText “查看全部”文案，默认使用中文占位文案。

 */

@Composable

fun MixedChannelModuleHeader(

    title: String,

    onViewAll: () -> Unit,

    modifier: Modifier = Modifier,

    showViewAll: Boolean = true,

    viewAllText: String = "查看全部",

) {

    // SpaceBetween together with the weighted title keeps the link pinned to the right edge.
    Row(

        modifier = modifier.fillMaxWidth(),

        horizontalArrangement = Arrangement.SpaceBetween,

        verticalAlignment = Alignment.CenterVertically,

    ) {

        // weight(1f) gives the title only the width the link leaves free, so a long title stays on
        // one line and is clipped (Text's default overflow) rather than pushing the link out.
        Text(

            text = title,

            modifier = Modifier.weight(1f),

            color = primaryTextColor,

            fontSize = 16.sp,

            fontWeight = FontWeight.Bold,

            maxLines = 1,

        )

        // When this is false, the title's weight lets it take the whole row.
        if (showViewAll) {

            // clickable comes before padding, so the 8dp start gap is also part of the touch area.
            Row(

                modifier = Modifier

                    .clickable(onClick = onViewAll)

                    .padding(start = 8.dp),

                horizontalArrangement = Arrangement.Start,

                verticalAlignment = Alignment.CenterVertically,

            ) {

                // Uses viewAllText, so a custom label replaces the default one.
                Text(

                    text = viewAllText,

                    color = secondaryTextColor,

                    fontSize = 13.sp,

                )

                // viewAllText also serves as the image's accessibility label.
                Image(

                    painter = painterResource(R.mipmap.B),

                    contentDescription = viewAllText,

                    modifier = Modifier.padding(start = 4.dp),

                )

            }

        }

    }

}
