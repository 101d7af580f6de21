/*
 * Holds the test debug page route and three button labels as reused composable lambdas. The labels
 * read: open the comic drama player, request a rewarded video, request an interstitial.
 */
package app.drama.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

internal object TestDebugPageSingletons {
    val testDebugNavComposable: @Composable (NavController) -> Unit = { nav -> TestDebugPage(nav) }
    /**
     * Each label is a RowScope extension, so it fits RowScope content slots.
     */
    val openMangaButtonComposable: @Composable RowScope.() -> Unit = { Text(text = "打开漫剧播放页") }
    val rewardVideoButtonComposable: @Composable RowScope.() -> Unit = { Text(text = "请求激励视频") }
    val interstitialButtonComposable: @Composable RowScope.() -> Unit = { Text(text = "请求插屏") }
}
