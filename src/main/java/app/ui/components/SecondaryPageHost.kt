/*
 * Fills the available space and pads the content by the navigation bar insets so secondary pages
 * stay clear of that bar.
 */
package app.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun SecondaryPageHost(modifier: Modifier = Modifier, content: @Composable () -> Unit) {

		//二级页面
		Box(modifier = modifier.fillMaxSize().navigationBarsPadding()) {
			content()
		}
}
