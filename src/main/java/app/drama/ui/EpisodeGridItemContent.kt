/*
 * Draws one 40 dp cell of a lazy episode grid from the episode at the given position in a fixed
 * list. Comparing that episode's id with the held id picks the selected colors. A tap runs a
 * handler built by ItemActionRunner from the callback and the episode, and locked episodes get an
 * overlaid badge.
 */
package app.drama.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.drama.DramaEpisode
import com.fendetra.view.R

/**
 * Renders one grid cell per episode; the cell whose episode id equals id is drawn as selected.
 */
internal class EpisodeGridItemContent(
    private val items: List<DramaEpisode>,
    private val id: String,
    private val onClick: (DramaEpisode) -> Unit
) {

    /**
     * As an extension on LazyGridItemScope, this can only be called from inside a lazy grid item
     * block that also has this class instance in scope.
     */
    @Composable
    fun LazyGridItemScope.renderItem(index: Int) {
        // index must lie within items, or this throws.
        val episode = items[index]
        // Every episode whose id equals id counts as selected, so duplicate ids would highlight
        // several cells.
        val selected = episode.id == id
        Box(
            modifier = Modifier.size(40.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // Clip comes before background so the fill takes the rounded shape. The remember keys
            // rebuild the click handler only when onClick or episode changes.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .clip(RoundedCornerShape(5.dp))
                    .background(Color(if (selected) 4283577126 else 2570269491))
                    .clickable(onClick = remember(onClick, episode) { ItemActionRunner(onClick, episode) }),
                contentAlignment = Alignment.Center
            ) {
                // The label shows the episode's own index field, not the grid position passed in
                // as index.
                Text(
                    text = episode.index.toString(),
                    color = Color(if (selected) 4294932224 else 4288256409),
                    fontSize = 16.sp,
                    style = getMoreTextStyle()
                )
            }
            // Declared after the inner box, so the lock badge draws on top at the top-end corner.
            if (episode.locked) Image(
                painter = painterResource(id = R.mipmap.ic_lock),
                contentDescription = "未解锁",
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .size(16.dp),
            )
        }
    }
}
