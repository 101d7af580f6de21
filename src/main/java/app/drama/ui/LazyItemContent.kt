/*
 * Renders one row of a chapter list, chosen by the ChapterItem subtype: a title section built from
 * product details, a chapter heading, a zoomable page image, or a native ad slot at a chapter's
 * end. The ad slot observes its NativeAdState through the view model. Only the Ready state hosts
 * an AndroidView, whose factory, release and update callbacks are FrameLayoutFactory, FrameUpdater
 * and FrameBinder. Shared MutableState fields carry the express flag, the navigation page state
 * and the closed chapter id between this content and those callbacks.
 */
package app.drama.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.viewinterop.AndroidView
import androidx.navigation.NavController
import app.ads.NativeAdSlotViewModel
import app.ads.NativeAdState
import app.catalog.ProductDetailDto
import app.catalog2.DramaMapper
import ui.comic.ZoomableReaderImage

/**
 * Holds everything a row needs, so renderItem can be called per index from a lazy list's item
 * content. Its states are read during composition, so changing them recomposes the rows that read
 * them.
 */
class LazyItemContent(
    private val items: List<ChapterItem>,
    private val style: TextStyle,
    private val onClick: () -> Unit,
    private val navController: NavController,
    private val route: String,
    private val pageState: MutableState<String?>,
    private val backgroundColor: Long,
    private val viewModel: NativeAdSlotViewModel,
    private val pageInfoState: MutableState<ProductDetailDto?>,
    private val fallbackTitle: String,
    private val flagState: MutableState<Boolean>,
    private val textState: MutableState<String>
) {

    @Composable
    fun LazyItemScope.renderItem(index: Int) {
        // An index outside items throws IndexOutOfBoundsException.
        when (val entry = items[index] ) {

            is ChapterItem.ChapterTitle -> {
                val info = pageInfoState.value
                // A blank description from DramaMapper falls back to fallbackTitle.
                val desc = DramaMapper.getDescription(info).ifBlank { fallbackTitle }
                renderSection(
                    desc,
                    DramaMapper.formatChapterCount(info),
                    DramaMapper.statusLabel(info?.isSerializing),
                    DramaMapper.pickName(info),
                    emptyList(),
                    flagState.value,
                    style, onClick,
                    remember(navController, route, pageState) {
                        // Remembered on its three inputs, so recomposition reuses the same action
                        // instance until one of them changes.
                        NavigateAction(navController, route, pageState)
                    }
                )
            }

            is ChapterItem.ChapterHeading -> renderTitle(entry.chapterTitle, flagState.value, style, onClick)

            is ChapterItem.Page -> ZoomableReaderImage(
                entry.url,
                null,
                modifier = Modifier.fillMaxWidth(),
                background = Color(backgroundColor),
                contentScale = ContentScale.FillWidth,
                onSingleTap = onClick
            )

            is ChapterItem.ChapterEndFeed -> {
                // The slot key depends only on route and chapter id, so the same chapter keeps the
                // same slot across recompositions.
                val key = remember(entry.chapterId, route) {
                    NativeAdSlotViewModel.buildKey(route, entry.chapterId)
                }
                val state = remember(
                    key,
                    viewModel
                ) {
                    // observeSlot runs once per key and view model pair, and collectAsState then
                    // recomposes this row on each state change.
                    viewModel.observeSlot(key)
                }.collectAsState()

                when (val s = state.value) {

                    is NativeAdState.Ready -> {
                        val h = viewModel.getSlotHeight(key)
                        // A positive stored height is treated as pixels and becomes the minimum
                        // box height. For example, 300 at density 2.0 gives 150.dp, while zero or
                        // a negative value falls back to AdSlotMinHeight.
                        val dp = if (h > 0) {
                            with(LocalDensity.current) { (h).toDp() }
                        } else {
                            AdSlotMinHeight
                        }
                        Box(
                            Modifier
                                .fillMaxWidth()
                                .heightIn(min = dp),
                            contentAlignment = Alignment.TopStart
                        ) {
                            AndroidView(
                                factory = remember(h, viewModel, key) {
                                    FrameLayoutFactory(
                                        h,
                                        viewModel,
                                        key
                                    )
                                },
                                modifier = Modifier.fillMaxWidth(),
                                onRelease = remember(viewModel, key) { FrameUpdater(viewModel, key) },
                                update = remember(
                                    state, viewModel, key, flagState, navController, route, textState, entry
                                ) {
                                    // The binder receives the State object itself rather than its
                                    // value, so it reads the current state each time AndroidView
                                    // runs the update.
                                    FrameBinder(
                                        this,
                                        viewModel,
                                        key,
                                        state,
                                        flagState,
                                        navController,
                                        route,
                                        entry,
                                        textState
                                    )
                                }
                            )
                        }
                    }

                    // Loading reserves AdSlotMinHeight, so the row already has its minimum size
                    // before any ad is ready.
                    NativeAdState.Loading ->
                        Spacer(
                            Modifier
                                .fillMaxWidth()
                                .heightIn(min = AdSlotMinHeight)
                        )

                    // Failed draws nothing, so the row takes no height.
                    NativeAdState.Failed -> { }

                    // A user dismissal also draws nothing, which removes the slot's space from the
                    // list.
                    NativeAdState.UserDismissed -> { }

                    // Idle reserves the same minimum height as Loading.
                    NativeAdState.Idle ->
                        Spacer(
                            Modifier
                                .fillMaxWidth()
                                .heightIn(min = AdSlotMinHeight)
                        )
                }
            }
        }
    }
}
