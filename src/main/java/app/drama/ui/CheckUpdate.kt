/*
 * Fetches the latest version config on the IO dispatcher and publishes it into the caller's
 * Compose states when an update is needed; otherwise it toasts that the app is current. Errors
 * become a toast, cancellation is rethrown, and checkingUpdate is cleared in both cases.
 */
package app.drama.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import app.common.Toaster
import api.ApiCalls
import app.update.AppVersionConfigDto
import app.update.VersionFetcher
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 检查更新（获取最新版本信息）
 *
 * @param context Context 页面上下文
 * @param updateInfo MutableState<AppVersionConfigDto?> 最新版本信息
 * @param updateAvailable MutableState<Boolean?> 是否有可用更新
 * @param checkingUpdate MutableState<Boolean?> 检查中标识
 * @return Unit 协程执行完成
 */
suspend fun checkUpdate(
    context: Context,
    updateInfo: MutableState<AppVersionConfigDto?>,
    updateAvailable: MutableState<Boolean?>,
    checkingUpdate: MutableState<Boolean?>
) {
    // runCatching also catches CancellationException, so onFailure has to single it out and
    // rethrow it.
    runCatching {
        withContext(Dispatchers.IO) { VersionFetcher.fetchLatestVersion() }
    }.onSuccess { info ->
        if (info != null && info.isNeedUpdate) {
            updateInfo.value = info
            updateAvailable.value = true
        } else {
            // Both a null result and isNeedUpdate false end here.
            Toaster.show(context, "当前已是最新版本")
        }
    }.onFailure { err ->
        if (err is CancellationException) {
            checkingUpdate.value = false
            throw err
        }
        Toaster.show(context, ApiCalls.errorMessage(err, "检查更新失败"))
    }
    checkingUpdate.value = false
}
