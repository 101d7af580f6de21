/*
 * Holds reusable composable lambdas for lazy list items: vertical spacers of 4, 16 and 24 dp, and
 * a lambda that shows the comic detail page for a given NavController.
 */
package app.drama.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

internal object ComicDetailItems {
    val spacer4Item: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(4.dp))
    }
    /**
     * The three 16 dp spacers have identical bodies, but each one is a separate lambda instance.
     */
    val spacer16ItemA: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(16.dp))
    }
    val spacer16ItemB: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(16.dp))
    }
    val spacer16ItemC: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(16.dp))
    }
    val spacer24Item: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(24.dp))
    }

    /**
     * The comic id is fixed, so every call shows the same comic.
     */
    val navigateLambda: @Composable ((NavController) -> Unit) = { nav ->
        ComicDetailPage(
            navController = nav,
            comicId = "comic_0"
        )
    }
}
