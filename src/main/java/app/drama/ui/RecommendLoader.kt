/*
 * Loads the next guess-you-like batch, converts it into list items and replaces chapterList.
 * isRefreshingState blocks overlapping calls and is cleared before results are handled, whether
 * the load succeeded or threw.
 */
package app.drama.ui

import androidx.compose.runtime.MutableState
import app.catalog.toListItemModel

class RecommendLoader(
    private val isRefreshingState: MutableState<Boolean>,
    private val hasInitializedState: MutableState<Boolean>,
    private val guessYouLikeLoader: app.catalog2.GuessYouLikeLoader,
    private val context: android.content.Context,
    private val chapterList: MutableState<List<*>?>,
) {
    suspend operator fun invoke(scope: kotlinx.coroutines.CoroutineScope) {
        // Skips while a refresh is running or before the screen has initialized.
        if (isRefreshingState.value || !hasInitializedState.value) return
        isRefreshingState.value = true
        val result = runCatching { guessYouLikeLoader.loadNextBatch() }
        isRefreshingState.value = false
        result.onSuccess { recommendList ->
            val homeProducts = app.catalog2.GuessYouLikeRepository.toPreview(recommendList).map { product ->
                product.toListItemModel()
            }
            // An empty batch keeps the current list and only shows a toast.
            if (homeProducts.isEmpty()) {
                app.common.Toaster.show(context, "暂无可换内容")
            } else {
                chapterList.value = homeProducts
            }
        }
        if (result.isFailure) {
            app.common.Toaster.show(context, "推荐加载失败，请稍后重试")
        }
    }
}
