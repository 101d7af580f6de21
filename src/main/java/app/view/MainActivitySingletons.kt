/*
 * Builds the activity's Compose tree: registeredTheme wraps registeredOverlay in MaterialTheme.
 * registeredOverlay reads the saved dark-overlay flag into state, shares it through
 * LocalDarkModeOverlayEnabled and renders SurfaceContent on a white Surface. SurfaceContent stacks
 * the navigation host under the global API error overlay and, while the flag is true, paints a
 * scrim over both.
 */
package app.view

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext

import app.navigation.DukeNavHost
import app.store.PrefsStore
import app.ui.components.DukeGlobalApiErrorOverlay
import app.ui.components.LocalDarkModeOverlayEnabled
import app.ui.components.getScrimColor

/**
 * MainActivity 的 Compose 内容：主题、深色遮罩状态与页面布局。
 */
internal object MainActivitySingletons {
    @Composable
    fun SurfaceContent(darkState: MutableState<Boolean>) {
        val darkOverlayModifier = if (darkState.value) {
            // drawContent runs first so the scrim rectangle lands on top of every child, including
            // the error overlay.
            Modifier.drawWithContent {
                drawContent()
                drawRect(color = getScrimColor())
            }
        } else Modifier

        Box(
            modifier = Modifier
                .fillMaxSize()
                .then(darkOverlayModifier),
        ) {
            DukeNavHost(modifier = Modifier.fillMaxSize())
            DukeGlobalApiErrorOverlay()
        }
    }

    @JvmField
    val registeredOverlay: @Composable () -> Unit = @Composable {
        val context = LocalContext.current
        // 深色遮罩开关，初始值取自本地存储
        val darkState = remember {
            // remember keeps this state across recompositions, so the preference is read only on
            // first composition; later toggles change the shared state directly.
            mutableStateOf(PrefsStore.getInstance(context).getBoolean("dark_mode_overlay_enabled", false))
        }
        CompositionLocalProvider(LocalDarkModeOverlayEnabled provides darkState) {
            Surface(modifier = Modifier.fillMaxSize(), color = Color.White) {
                SurfaceContent(darkState)
            }
        }
    }

    val registeredTheme: @Composable () -> Unit = @Composable {
        MaterialTheme(content = registeredOverlay)
    }
}
