/*
 * Draws a fixed-size orange spinner inside a Box whose size comes only from the caller's modifier.
 */
package app.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * 加载中转圈，居中于 modifier 给出的区域；区域小于 28dp 时随之缩小。
 */
@Composable
fun LoadingIndicator(modifier: Modifier = Modifier) {
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        // Size, color and stroke are fixed here. With a bare Modifier the Box wraps its content,
        // so it is just big enough for the 28dp spinner.
        CircularProgressIndicator(
            modifier = Modifier.size(28.dp),
            color = Color(0xFFFF7700),
            strokeWidth = 2.dp,
        )
    }
}
