package app.drama.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import app.common.Toaster
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 清理缓存并更新缓存大小显示
 *
 * @param scope CoroutineScope 协程作用域
 * @param context Context 页面上下文
 * @param cacheSizeText MutableState<String> 缓存大小文本
 * @return Unit 协程执行完成
 */
suspend fun clearCache(scope: CoroutineScope, context: Context, cacheSizeText: MutableState<String>) {
    clearAppCache(context)
    // Recalculation starts only after clearing returns, so the new size reflects the cleared
    // cache. The toast is shown on the main thread.
    withContext(Dispatchers.Main) {
        calculateCacheSize(scope, context) { cacheSizeText.value = it }
        Toaster.show(context, "缓存已清理")
    }
}
