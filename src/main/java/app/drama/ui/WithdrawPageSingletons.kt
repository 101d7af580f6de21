/*
 * Paints a diagonal gradient sized to its layout constraints, and wraps the withdraw page in a
 * lambda that takes a NavController. The gradient lambda reads maxWidth and maxHeight in pixels
 * from the BoxWithConstraints scope, so it only works inside that scope. It draws from the
 * bottom-left corner to the top-right corner.
 */
package app.drama.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.navigation.NavController

/**
 * Sits at stop 0, the bottom-left start of the gradient.
 */
private val WithdrawAccent = Color(0xFFF37E3B)
/**
 * Used for both the 0.45 and 1 stops, so it fills the last 55% of the gradient line as one solid
 * color.
 */
private val WithdrawSurfaceVariant = Color(0xFFFE5967)

/**
 * For example, with maxWidth 1080 and maxHeight 1920 px the gradient runs from (0, 1920) to (1080,
 * 0), and the blend into the second color ends 45% of the way along, near (486, 1056).
 */
object WithdrawPageSingletons {
    /** Composable lambda for boxWithConstraintsContent. */
    val boxWithConstraintsLambda: @Composable BoxWithConstraintsScope.() -> Unit = {
        val width = constraints.maxWidth.toFloat()
        val height = constraints.maxHeight.toFloat()
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.linearGradient(
                        colorStops = *arrayOf(
                            0f to WithdrawAccent,
                            0.45f to WithdrawSurfaceVariant,
                            1f to WithdrawSurfaceVariant
                        ),
                        start = Offset(0f, height),
                        end = Offset(width, 0f)
                    )
                )
        )
    }

    /** Composable lambda for navController. */
    val navControllerLambda: @Composable (NavController) -> Unit = { navController ->
        WithdrawPage(navController = navController)
    }
}
