/*
 * Holds composable lambdas built once with the object, so every caller reuses the same instances.
 * Two draw mipmap icons at a fixed 18 dp with Fit scaling, and one hosts
 * ComicReaderEndRecommendPage for a given NavController.
 */
package app.drama.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import app.ads.ComicDetailViewModel
import com.fendetra.view.R

/**
 * Shared composable lambdas used by the comic reader end recommendation page.
 */
internal object ComicReaderEndRecommendSingletons {

    /**
     * A null contentDescription marks the icon as decorative, so accessibility services skip it.
     */
    val firstIconLambda: @Composable () -> Unit = {
        Image(
            painter = painterResource(id = R.mipmap.D),
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            contentScale = ContentScale.Fit,
        )
    }

    /**
     * Identical to the first icon except for the mipmap resource.
     */
    val secondIconLambda: @Composable () -> Unit = {
        Image(
            painter = painterResource(id = R.mipmap.b1),
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            contentScale = ContentScale.Fit,
        )
    }

    // Renders the page in a fixed 411x915 dp box with sample data.
    val navigationLambda: @Composable (NavController) -> Unit = { nav ->
        Box(modifier = Modifier.width(411.dp).height(915.dp)) {
            // remember keeps one ComicDetailViewModel across recompositions of this box, but it is
            // not tied to a ViewModelStore, so it is dropped when the box leaves composition.
            val viewModel = remember { ComicDetailViewModel() }
            ComicReaderEndRecommendPage(nav, "comic_1", "18", viewModel)
        }
    }
}
