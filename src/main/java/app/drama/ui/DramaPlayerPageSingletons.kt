/*
 * Holds ready-made composable lambdas as object properties, so each is created once and reused.
 * Three of them draw a small grey rounded bar, one draws an icon, and two render DramaPlayerPage
 * with fixed preview arguments. Those two go through a pair of preview functions whose bodies are
 * identical.
 */
package app.drama.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import app.ads.NativeAdSlotViewModel
import app.ads.PlaybackViewModel
import com.fendetra.view.R

object DramaPlayerPageSingletons {
    /**
     * Draws a 36×4 dp grey bar with 10 dp rounded corners, 12 dp above it and 6 dp below. Box
     * returns Unit, so box1 holds no view.
     */
    val placeholderBoxLambda: @Composable () -> Unit = @Composable {
        val box1 = Box(modifier = Modifier.padding(top = 12.dp, bottom = 6.dp).width(36.dp).height(4.dp).background(Color(0xFFD8D8D8), RoundedCornerShape(10.dp)))
        box1
    }

    /**
     * Draws the same bar as placeholderBoxLambda but is a separate lambda instance.
     */
    val placeholderBoxAltLambda: @Composable () -> Unit = @Composable {
        val box2 = Box(modifier = Modifier.padding(top = 12.dp, bottom = 6.dp).width(36.dp).height(4.dp).background(Color(0xFFD8D8D8), RoundedCornerShape(10.dp)))
        box2
    }

    /**
     * Shows a 26 dp image from a mipmap resource, with a content description for accessibility.
     */
    val episodeIconLambda: @Composable () -> Unit = @Composable {
        val painter3 = Image(painter = painterResource(id = R.mipmap.y), contentDescription = "选集", modifier = Modifier.size(26.dp))
        painter3
    }

    /**
     * Differs from the other bars only by its 10 dp top padding instead of 12 dp.
     */
    val placeholderBoxSizedLambda: @Composable () -> Unit = @Composable {
        val box4 = Box(modifier = Modifier.padding(top = 10.dp, bottom = 6.dp).width(36.dp).height(4.dp).background(Color(0xFFD8D8D8), RoundedCornerShape(10.dp)))
        box4
    }

    /**
     * The names are crossed: previewWithNavLambda calls dramaPreview, while previewLambda calls
     * dramaPreviewWithNav.
     */
    val previewWithNavLambda: @Composable (NavController) -> Unit = @Composable { navController ->
        dramaPreview(navController = navController)
    }

    val previewLambda: @Composable (NavController) -> Unit = @Composable { navController ->
        dramaPreviewWithNav(navController = navController)
    }

    @Composable
    fun dramaPreview(navController: NavController) {
        // The view models are built directly rather than through a ViewModelStore. remember keeps
        // them only while this call stays in the composition.
        val viewModel1 = remember { NativeAdSlotViewModel() }
        val viewModel2 = remember { PlaybackViewModel() }
        // The preview passes the fixed id drama_preview and episode "2", both as strings.
        DramaPlayerPage(
            navController = navController,
            dramaId = "drama_preview",
            episodeNo = "2",
            nativeAdSlotViewModel = viewModel1,
            playbackViewModel = viewModel2
        )
    }

    @Composable
    fun dramaPreviewWithNav(navController: NavController) {
        // Identical to dramaPreview, so each call site gets its own remembered view models.
        val viewModel1 = remember { NativeAdSlotViewModel() }
        val viewModel2 = remember { PlaybackViewModel() }
        DramaPlayerPage(
            navController = navController,
            dramaId = "drama_preview",
            episodeNo = "2",
            nativeAdSlotViewModel = viewModel1,
            playbackViewModel = viewModel2
        )
    }
}
