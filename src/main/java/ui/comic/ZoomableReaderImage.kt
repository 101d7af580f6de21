/*
 * Shows a loaded page image at full width with its own aspect ratio, and supports pinch zoom,
 * one-finger panning while zoomed, a double-tap zoom toggle and a single-tap callback. Scale, pan
 * offsets, aspect ratio and layout size are Compose state tied to `model`, so a new page starts
 * unzoomed. The gesture handlers write scale and offsets, and the image's graphics layer reads
 * them. `computePanBounds` clamps the offsets both inside the gesture loop and in an effect that
 * runs after a size or scale change. `ReaderPagePlaceholder` fills the box while the image loads
 * and after a load error.
 */
package ui.comic

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.zIndex
import coil.compose.SubcomposeAsyncImage
import coil.compose.SubcomposeAsyncImageContent
import coil.request.ImageRequest
import com.fendetra.view.R
import kotlin.math.abs

@Composable
fun ZoomableReaderImage(
    model: Any?,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    background: Color,
    contentScale: ContentScale = ContentScale.FillWidth,
    minScale: Float = 1f,
    maxScale: Float = 4f,
    doubleTapScale: Float = 2.5f,
    onSingleTap: () -> Unit,
) {
    val context = LocalContext.current
    // The ratio is width over height. It starts at 0.5625 and is replaced once the image reports
    // its real size.
    var ratio by remember(model) { mutableFloatStateOf(0.5625f) }
    var scale by remember(model) { mutableFloatStateOf(minScale) }
    var offsetX by remember(model) { mutableFloatStateOf(0f) }
    var offsetY by remember(model) { mutableFloatStateOf(0f) }
    var layoutWidthPx by remember(model) { mutableFloatStateOf(0f) }
    var layoutHeightPx by remember(model) { mutableFloatStateOf(0f) }
    // The pointer-input coroutine is not keyed on the layout size, so it reads the latest size and
    // minimum scale through these holders instead of keeping stale captured values.
    val widthState = rememberUpdatedState(layoutWidthPx)
    val heightState = rememberUpdatedState(layoutHeightPx)
    val minScaleState = rememberUpdatedState(minScale)

    // This re-clamps the offsets whenever the layout size or the scale changes. For example, a
    // smaller layout after a resize narrows the allowed pan range, and the current offset must be
    // pulled back inside it.
    LaunchedEffect(layoutWidthPx, layoutHeightPx, scale) {
        if (layoutWidthPx <= 0f || layoutHeightPx <= 0f) return@LaunchedEffect
        val (nx, ny) = computePanBounds(
            layoutWidthPx,
            layoutHeightPx,
            scale,
            minScale,
            offsetX,
            offsetY,
        )
        // The offsets are written only when clamping moved them, which avoids state writes that
        // change nothing.
        if (nx != offsetX || ny != offsetY) {
            offsetX = nx
            offsetY = ny
        }
    }

    val gestureModifier = modifier
        .fillMaxWidth()
        .aspectRatio(ratio)
        .background(background)
        .onSizeChanged { size ->
            layoutWidthPx = size.width.toFloat()
            layoutHeightPx = size.height.toFloat()
        }
        .zIndex(if (scale > minScale + 0.02f) 1f else 0f)
        .clipToBounds()
        .combinedClickable(
            interactionSource = remember { MutableInteractionSource() },
            indication = null,
            onDoubleClick = {
                if (scale > minScale + 0.08f) {
                    scale = minScale
                } else {
                    // If maxScale is below doubleTapScale, for example 2 against 2.5, the double
                    // tap zooms only to 2.
                    scale = doubleTapScale.coerceIn(minScale, maxScale)
                }
                offsetX = 0f
                offsetY = 0f
            },
            onClick = onSingleTap,
        )
        .pointerInput(model, minScale, maxScale) {
            awaitEachGesture {
                // The down event is accepted even if the clickable has already consumed it, so
                // pinch and pan tracking still starts.
                awaitFirstDown(requireUnconsumed = false)
                do {
                    val ev = awaitPointerEvent()
                    // With two or more pointers the move is a pinch. The zoom factor multiplies
                    // the scale, so 2.0 × 1.1 gives 2.2, then the result is clamped to the allowed
                    // range.
                    if (ev.changes.size >= 2) {
                        val zoomΔ = ev.calculateZoom()
                        val panΔ = ev.calculatePan()
                        val newScale = (scale * zoomΔ).coerceIn(minScale, maxScale)
                        scale = newScale
                        val lw = widthState.value
                        val lh = heightState.value
                        val minZ = minScaleState.value
                        // Once the scale falls back to the minimum, the image snaps to the centre
                        // instead of keeping a pan offset.
                        if (newScale <= minZ + 0.001f) {
                            offsetX = 0f
                            offsetY = 0f
                        } else {
                            offsetX += panΔ.x
                            offsetY += panΔ.y
                            val (nx, ny) = computePanBounds(lw, lh, newScale, minZ, offsetX, offsetY)
                            offsetX = nx
                            offsetY = ny
                        }
                        // Every change is consumed so that enclosing handlers, such as a scrolling
                        // parent, do not also act on the pinch.
                        ev.changes.forEach { it.consume() }
                    } else if (ev.changes.size == 1 && scale > minScale + 0.02f) {
                        val change = ev.changes[0]
                        val delta = change.positionChange()
                        if (delta != Offset.Zero) {
                            offsetX += delta.x
                            offsetY += delta.y
                            val lw = widthState.value
                            val lh = heightState.value
                            val minZ = minScaleState.value
                            val (nx, ny) = computePanBounds(lw, lh, scale, minZ, offsetX, offsetY)
                            offsetX = nx
                            offsetY = ny
                            change.consume()
                        }
                    }
                } while (ev.changes.any { it.pressed })
            }
        }

    val imageRequest = ImageRequest.Builder(context)
        .data(model)
        .crossfade(false)
        .build()

    Box(
        modifier = gestureModifier,
        contentAlignment = Alignment.TopCenter,
    ) {
        SubcomposeAsyncImage(
            model = imageRequest,
            contentDescription = contentDescription,
            modifier = Modifier.fillMaxSize(),
            loading = {
                ReaderPagePlaceholder(contentScale)
            },
            success = { state ->
                val w = state.painter.intrinsicSize.width
                val h = state.painter.intrinsicSize.height
                SideEffect {
                    // The ratio comes from the painter's intrinsic size, so an 800×1200 image
                    // gives 0.667. An unknown size falls back to 0.5625. The 0.001 tolerance keeps
                    // tiny differences from rewriting the ratio, which would resize the box
                    // through `aspectRatio`.
                    val nr = if (w > 0f && h > 0f) w / h else 0.5625f
                    if (abs(ratio - nr) > 0.001f) {
                        ratio = nr
                    }
                }
                SubcomposeAsyncImageContent(
                    modifier = Modifier
                        .fillMaxSize()
                        .graphicsLayer {
                            scaleX = scale
                            scaleY = scale
                            translationX = offsetX
                            translationY = offsetY
                            // Scaling happens about the centre, so the translation is measured
                            // from the centred position, matching the symmetric bounds in
                            // `computePanBounds`.
                            transformOrigin = TransformOrigin(0.5f, 0.5f)
                        },
                    contentScale = contentScale,
                    alignment = Alignment.TopCenter,
                )
            },
            error = {
                ReaderPagePlaceholder(contentScale)
            },
            alignment = Alignment.TopCenter,
            contentScale = contentScale,
        )
    }
}

/**
 * The placeholder uses the same content scale and top alignment as the loaded image, so a load
 * does not shift the layout.
 */
@Composable
fun ReaderPagePlaceholder(contentScale: ContentScale) {
    Image(
        painter = painterResource(id = R.mipmap.Y),
        contentDescription = null,
        modifier = Modifier.fillMaxSize(),
        contentScale = contentScale,
        alignment = Alignment.TopCenter,
    )
}

// Clamps the pan offset so the zoomed content keeps covering the layout.
private fun computePanBounds(
    widthPx: Float,
    heightPx: Float,
    scale: Float,
    minScale: Float,
    tx: Float,
    ty: Float,
): Pair<Float, Float> {
    // With no measured size, or at the minimum scale, the offset is forced to (0, 0).
    if (widthPx <= 0f || heightPx <= 0f) return 0f to 0f
    if (scale <= minScale + 0.001f) return 0f to 0f
    // Content scaled about its centre overhangs each edge by (scale − 1) × size / 2, so each axis
    // is clamped to a symmetric range. For width 1000 and scale 2, x stays within [−500, 500].
    val margin = (1f - scale) * widthPx / 2f
    val maxX = (scale - 1f) * widthPx / 2f
    val latY = (1f - scale) * heightPx / 2f
    val maxY = (scale - 1f) * heightPx / 2f
    return tx.coerceIn(margin, maxX) to ty.coerceIn(latY, maxY)
}
