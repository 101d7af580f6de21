/*
 * Publishes the selected product id as a StateFlow. Ids are trimmed on both select and clear,
 * blank ids are ignored, and clearing takes effect only while the given id is still the selection.
 */
package app.drama

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object SelectedProductHolder {
    private val selectedProductFlow = MutableStateFlow<String?>(null)
    val selectedProduct: StateFlow<String?> = selectedProductFlow.asStateFlow()

    fun clearIfSelected(productId: String) {
        if (selectedProductFlow.value == productId.trim()) {
            selectedProductFlow.value = null
        }
    }

    fun selectProduct(productId: String) {
        val value = productId.trim()
        if (value.isEmpty()) return
        selectedProductFlow.value = value
    }
}
