/*
 * Provides two stored composable lambdas in a singleton. The first is lazy-list item content that
 * shows a 28 dp centered loading indicator inside 16 dp padding. The second opens
 * UpdatesDayListPage on the current date.
 */
package app.drama.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.ui.components.LoadingIndicator
import java.time.LocalDate

internal object UpdatesDayListComposables {

    val dayListItemLambda: @Composable (LazyItemScope.(Int) -> Unit) = {
        dayListItemContent(it)
    }

    val todayLambda: @Composable (() -> Unit) = {
        todayContent()
    }

    @Composable
    private fun LazyItemScope.dayListItemContent(index: Int) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            contentAlignment = Alignment.Center,
        ) {
            LoadingIndicator(Modifier.size(28.dp))
        }
    }

    @Composable
    private fun todayContent() {
        // LocalDate.now() reads the system clock in the default time zone and runs again on each
        // recomposition, so the page always gets the device's current day.
        val today = LocalDate.now()
        UpdatesDayListPage(today, 0.dp)
    }
}
