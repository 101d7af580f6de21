package app.drama.ui

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import app.ui.components.LocalDarkModeOverlayEnabled

/** Shows a page the way MainActivity hosts it: with the dark-mode overlay state provided. */
fun ComponentActivity.showPage(page: @Composable () -> Unit) = setContent {
    CompositionLocalProvider(LocalDarkModeOverlayEnabled provides mutableStateOf(false)) { page() }
}
