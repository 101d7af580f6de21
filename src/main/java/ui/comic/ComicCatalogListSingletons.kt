/*
 * Provides a single shared composable lambda for the loading row shown at the end of a lazy list.
 * Every call to the accessor returns that same instance.
 */
package ui.comic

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

/** 目录列表底部的加载行 */
internal object ComicCatalogListSingletons {
    /**
     * Created once with the object. It draws a 24dp indicator centred in a full-width row with
     * 12dp padding.
     */
    private val loadingItem: @Composable LazyItemScope.() -> Unit = {
        Box(Modifier.fillMaxWidth().padding(12.dp), contentAlignment = Alignment.Center) {
            LoadingIndicator(Modifier.size(24.dp))
        }
    }

    fun tblItemLoadingFooter(): @Composable LazyItemScope.() -> Unit = loadingItem
}
