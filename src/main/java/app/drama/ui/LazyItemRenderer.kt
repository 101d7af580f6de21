/*
 * Renders one account record row in a lazy list, using cash or coin formatting depending on which
 * tab is currently selected.
 */
package app.drama.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.TextStyle
import app.welfare.AccountDetailsFlowItem

class LazyItemRenderer(
    private val records: List<AccountDetailsFlowItem>,
    private val textStyle: TextStyle,
    private val selectedTabState: MutableState<AccountTab>,
) {
    @Composable
    fun RenderItem(scope: LazyItemScope, index: Int) {
        // index must lie within records, or this throws IndexOutOfBoundsException.
        val item = records[index]
        // Reading the state inside the composable means a change of tab recomposes the row.
        val selectedTab = selectedTabState.value
        AccountDetailsFlowRow(
            item,
            selectedTab == AccountTab.Cash,
            textStyle,
        )
    }
}
