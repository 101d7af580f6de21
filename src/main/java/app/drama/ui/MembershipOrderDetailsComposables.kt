/*
 * Holds two composable lambdas built once in a singleton object. One hands its NavController to
 * MembershipOrderDetailsPage. The other, run with a LazyItemScope receiver, draws a centered
 * loading indicator as a list item. Callers pass these stored values wherever a composable slot is
 * expected, so each recomposition reuses the same lambda instance.
 */
package app.drama.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import app.ui.components.LoadingIndicator

internal object MembershipOrderDetailsComposables {

    val orderDetailsNavLambda: @Composable (NavController) -> Unit = {
        orderDetailsNavContent(it)
    }

    val orderDetailsItemLambda: @Composable (LazyItemScope.() -> Unit) = {
        orderDetailsItemContent()
    }

    @Composable
    private fun orderDetailsNavContent(nav: NavController) {
        MembershipOrderDetailsPage(navController = nav)
    }

    @Composable
    private fun LazyItemScope.orderDetailsItemContent() {
        // Full width plus 12 dp of vertical padding centers the indicator in a row-shaped list
        // slot.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 12.dp),
            contentAlignment = Alignment.Center,
        ) {
            LoadingIndicator()
        }
    }
}
