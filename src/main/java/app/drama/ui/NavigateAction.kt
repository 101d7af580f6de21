/*
 * No-argument callback that opens the detail-restore route for bookId. It reads the state's value
 * at call time and substitutes an empty string for null.
 */
package app.drama.ui

import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import app.navigation.ComicNavigation

internal class NavigateAction(
    private val controller: NavController,
    private val bookId: String,
    private val state: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        ComicNavigation.navigateToDetailRestore(
            controller,
            bookId,
            state.value.orEmpty(),
        )
    }
}
