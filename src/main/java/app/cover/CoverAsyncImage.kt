/*
 * Loads a cover image through Coil and shows a placeholder that depends on the shape while loading
 * and on failure. CoverAsyncImage first turns its arguments into a remembered request, then takes
 * one of two render paths. The first is a subcomposed image whose loading and error slots draw
 * CoverPlaceholderBox at a fixed size. The second is a plain AsyncImage given the placeholder
 * painter, and placeholderResource supplies the drawable for both paths.
 */
package app.cover

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import coil.compose.AsyncImage
import coil.compose.SubcomposeAsyncImage
import coil.compose.SubcomposeAsyncImageContent
import coil.request.ImageRequest
import coil.size.Precision
import com.fendetra.view.R

@Composable
fun CoverAsyncImage(
    model: Any?,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Crop,
    alignment: Alignment = Alignment.Center,
    shape: CoverShape = CoverShape.Rectangle,
    placeholderSize: Dp? = null,
    crossfade: Boolean = true,
    allowHardware: Boolean = true,
    targetWidth: Int? = null,
    targetHeight: Int? = null,
    showPlaceholderWhileLoading: Boolean = true,
) {
    val context = LocalContext.current
    // Keyed on every input that shapes the request, so the request is rebuilt only when one of
    // them changes; contentScale, shape and the placeholder options do not affect it.
    val request =
        remember(model, context, crossfade, allowHardware, targetWidth, targetHeight) {
            // With default options and no target size the raw model is used as is.
            if (crossfade && allowHardware && (targetWidth == null || targetHeight == null)) {
                return@remember model
            }

            // Reached when crossfade or hardware is off or both sizes are set; with only one size
            // given, the builder still skips size().
            ImageRequest.Builder(context)
                .data(model)
                .crossfade(crossfade)
                .allowHardware(allowHardware)
                .apply {
                    if (targetWidth != null && targetHeight != null) {
                        size(targetWidth, targetHeight)
                        precision(Precision.INEXACT)
                        allowConversionToBitmap(true)
                    }
                }
                .build()
        }

    // A fixed placeholderSize takes the subcomposed path, where showPlaceholderWhileLoading is not
    // consulted; the return below keeps AsyncImage from also composing.
    if (placeholderSize != null) {
        SubcomposeAsyncImage(
            model = request,
            contentDescription = contentDescription,
            modifier = modifier,
            loading = {
                CoverPlaceholderBox(shape = shape, size = placeholderSize)
            },
            success = {
                SubcomposeAsyncImageContent(
                    modifier = Modifier.fillMaxSize(),
                    alignment = alignment,
                    contentScale = contentScale,
                )
            },
            error = {
                CoverPlaceholderBox(shape = shape, size = placeholderSize)
            },
            alignment = alignment,
            contentScale = contentScale,
        )
        return
    }

    // The same painter, or null, is used for error too, so turning the flag off also leaves failed
    // loads blank.
    val placeholder = if (showPlaceholderWhileLoading) {
        painterResource(id = placeholderResource(shape))
    } else {
        null
    }
    AsyncImage(
        model = request,
        contentDescription = contentDescription,
        modifier = modifier,
        placeholder = placeholder,
        error = placeholder,
        contentScale = contentScale,
        alignment = alignment,
    )
}

@Composable
fun CoverPlaceholderBox(shape: CoverShape, size: Dp) {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
        Image(
            painter = painterResource(id = placeholderResource(shape)),
            contentDescription = null,
            modifier = Modifier.size(size),
            contentScale = ContentScale.Fit,
        )
    }
}

fun placeholderResource(shape: CoverShape): Int {
    return when (shape) {
        CoverShape.Rectangle -> R.mipmap.Y
        CoverShape.Square -> R.mipmap.Z
    }
}
