/*
 * Supplies reusable composable pieces for the secondary category page: a centered loading
 * indicator for use as a lazy grid item, an expand icon, and a preview entry. The indicator and
 * icon are drawn by composable functions and exposed through lambda properties on the singleton,
 * so callers get the same lambda instance each time. The preview lambda opens the page with fixed
 * sample group and tag values.
 */
package app.drama.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import app.ui.components.LoadingIndicator
import com.fendetra.view.R

/**
 * 二级分类页面单例对象
 */
object SecondaryCategoryPageSingletons {

    // ============ 常用 UI 元素 ============

    /**
     * 加载指示器
     */
    @Composable
    private fun loadingIndicatorContent() {
        // Fills the available width and centers the indicator, with 16dp padding on every side.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            contentAlignment = Alignment.Center
        ) {
            LoadingIndicator(
                modifier = Modifier.size(28.dp)
            )
        }
    }

    // ============ LazyGridItemScope lambdas ============

    /**
     * LazyGrid 加载项项内容
     */
    val gridItemLambda: @Composable LazyGridItemScope.() -> Unit = {
        loadingIndicatorContent()
    }

    // ============ 展开图标 ============

    /**
     * 展开图标内容
     */
    @Composable
    fun secondaryCategoryExpandIconContent() {
        // Padding comes before size in the chain, so the 2dp start and bottom padding add to the
        // footprint: a 20dp expandIconSize takes 22dp by 22dp.
        Image(
            painter = painterResource(id = R.mipmap.o),
            contentDescription = "展开",
            modifier = Modifier
                .padding(start = 2.dp, bottom = 2.dp)
                .size(expandIconSize)
        )
    }

    /**
     * 展开图标 lambda
     */
    val expandIconLambda: @Composable () -> Unit = {
        secondaryCategoryExpandIconContent()
    }

    // ============ 预览使用 ============

    /**
     * 预览内容 lambda
     */
    val previewLambda: @Composable (NavController) -> Unit = { navController ->
        SecondaryCategoryPage(
            navController = navController,
            groupCategoryId = "preview_group",
            groupTitle = "故事",
            selectedTagId = "11",
            selectedTagName = "都市生活"
        )
    }
}
