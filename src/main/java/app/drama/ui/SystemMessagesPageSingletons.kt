/*
 * Gathers the system messages screen's composable lambdas in one object, so each is created once.
 * Three of them are slots for a Coil SubcomposeAsyncImage and render a cover from its painter
 * state: the loading and error states both show the same placeholder, and success sizes the image
 * from its own proportions. The remaining two are a loading row for the lazy list and the page's
 * navigation entry.
 */
package app.drama.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import app.ui.components.LoadingIndicator
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageContent
import coil.compose.SubcomposeAsyncImageScope

object SystemMessagesPageSingletons {

    /**
     * Shows a centred indicator at its default size, with 12dp of space above and below.
     */
    val itemContent: @Composable (LazyItemScope.() -> Unit) = {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 12.dp),
            contentAlignment = Alignment.Center,
        ) { LoadingIndicator() }
    }

    val loadingContent: @Composable (SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit) = { _ ->
        SystemMessageCoverPlaceholder()
    }

    /**
     * Keeps the box's aspect ratio equal to the image's, so at full width the cover shows
     * uncropped, with its top edge aligned.
     */
    val successContent: @Composable (SubcomposeAsyncImageScope.(AsyncImagePainter.State.Success) -> Unit) = { success ->
        val intrinsic = success.painter.intrinsicSize
        // Fall back to a 2:1 ratio when the image reports no usable intrinsic size.
        val aspectRatio = if (intrinsic.width > 0f && intrinsic.height > 0f) {
            // A 1200x600 image gives 2f, so the cover is half as tall as it is wide.
            intrinsic.width / intrinsic.height
        } else {
            2f
        }
        SubcomposeAsyncImageContent(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(aspectRatio),
            contentScale = ContentScale.FillWidth,
            alignment = Alignment.TopCenter,
        )
    }

    /**
     * Reusing the loading placeholder keeps the cover's space the same when the image fails to
     * load.
     */
    val errorContent: @Composable (SubcomposeAsyncImageScope.(AsyncImagePainter.State.Error) -> Unit) = { _ ->
        SystemMessageCoverPlaceholder()
    }

    val pageContent: @Composable (NavController) -> Unit = {
        SystemMessagesPage(navController = it)
    }
}
