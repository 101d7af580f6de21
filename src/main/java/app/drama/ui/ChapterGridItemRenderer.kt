/*
 * Draws one cell of a lazy grid of comic items as a clickable card with top padding and the page
 * background. The grid calls it as its itemsIndexed content with the item scope and index. It
 * reads the change bits to decide whether it must run at all, and it keeps the click handler in
 * the composer across recompositions. A click goes through DramaNavigator.openComicOrDrama with
 * the item's id and product type, plus a lambda that navigates to the item's first chapter.
 */
package app.drama.ui

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import app.navigation.ComicNavigation
import app.navigation.DramaNavigator
import app.reader.ComicGridItem
import kotlinx.coroutines.CoroutineScope

internal class ChapterGridItemRenderer(
    private val items: List<ComicGridItem>,
    private val coroutineScope: CoroutineScope,
    private val context: Context,
    private val controller: NavController,
) : (LazyGridItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(
        itemScope: LazyGridItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        var dirty: Int = changed
        // Bits 1-2 describe itemScope; when the caller supplied no state, the composer is asked
        // and 4 marks changed while 2 marks unchanged.
        if ((changed and 6) == 0) {
            dirty = dirty or (if (composer.changed(itemScope)) 4 else 2)
        }
        // Index uses bits 4-5 the same way: 32 when it differs from the last composition, 16 when
        // equal.
        if ((changed and 48) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // Runs unless the masked bits equal 146; with changed 0 and both inputs unchanged, dirty
        // is 18, and 18 and 147 is 18, so the body still runs.
        if (composer.shouldExecute((dirty and 147) != 146, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(-1942245546, dirty, -1, "androidx.compose.foundation.lazy.grid.itemsIndexed.<anonymous> (LazyGridDsl.kt:576)")
            }
            // Index must lie within items or this lookup throws.
            val item = items[index]
            composer.startReplaceGroup(1017029241)
            val cardModifier = Modifier
                .fillMaxHeight()
                .padding(top = 10.dp)
                .background(getPageBackground())
            // The click lambda captures these four values, so a new instance or a changed item
            // forces a fresh lambda.
            val openComic = composer.changedInstance(coroutineScope) or
                composer.changedInstance(context) or
                composer.changedInstance(controller) or
                composer.changed(item)
            // Composer.Empty means nothing is stored yet, as on first composition; otherwise the
            // stored lambda is reused so the click modifier receives the same instance.
            val rememberedClick = composer.rememberedValue()
            @Suppress("UNCHECKED_CAST")
            val clickAction = if (openComic || rememberedClick == Composer.Empty) {
                val newClick: () -> Unit = {
                    DramaNavigator.openComicOrDrama(
                        scope = coroutineScope,
                        context = context,
                        controller = controller,
                        id = item.comicId,
                        productType = item.productType
                    ) { ComicNavigation.navigateToItemFirstChapter(controller, item) }
                }
                // Storing it lets later recompositions with unchanged inputs take the reuse
                // branch.
                composer.updateRememberedValue(newClick)
                newClick
            } else rememberedClick as () -> Unit
            updateComicCardWrapper(item, cardModifier.clickable(onClick = clickAction), composer, 0, 0)
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Nothing needs to run, so the content emitted earlier is kept as it is.
            composer.skipToGroupEnd()
        }
    }
}
