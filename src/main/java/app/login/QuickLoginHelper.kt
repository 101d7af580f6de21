/*
 * Runs one-key login: loginOneKey checks LoginSwitch and refreshes the prefetch, then
 * configureAndLogin applies the unified UI config and asks QuickLogin.onePass for a token. A
 * returned token is exchanged through AuthRequests, and success navigates back, optionally queuing
 * tab 0. A token error triggers one retry after awaiting a fresh prefetch, tracked by the isRetry
 * flag. The setUiLoading callback is the shared state: it is switched on before the attempt and
 * switched off when the flow ends in success, failure or UI action type 3.
 */
package app.login

import android.app.Activity
import android.content.Context
import androidx.navigation.NavController
import app.common.Logger
import app.common.Toaster
import app.navigation.PendingNavigation
import com.netease.nis.quicklogin.QuickLogin
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal object QuickLoginHelper {

    fun loginOneKey(
        activity: Activity,
        uiScope: CoroutineScope,
        appContext: Context,
        navController: NavController,
        selectHomeTab: Boolean,
        setUiLoading: (Boolean) -> Unit
    ) {
        val quickLogin = QuickLogin.getInstance()
        uiScope.launch {
            // This check runs before loading is turned on, so the false call here only clears any
            // loading state the caller had set.
            if (!LoginSwitch.isEnabled()) {
                Toaster.showOnMainThread(appContext, "认证服务未就绪，请检查一键登录配置或稍后重试")
                setUiLoading(false)
                return@launch
            }
            try {
                setUiLoading(true)
                OneClickPrefetch.prefetchIfExpired(appContext)
                // The QuickLogin configuration and onePass call run on the main dispatcher, and
                // immediate avoids a re-dispatch when already on it.
                withContext(Dispatchers.Main.immediate) {
                    configureAndLogin(quickLogin, activity, setUiLoading, uiScope, appContext, selectHomeTab, navController, false)
                }
            } catch (e: Exception) {
                setUiLoading(false)
                Toaster.showOnMainThread(appContext, e.message ?: "一键登录异常")
            }
        }
    }

    /**
     * Suspends until the prefetch finishes; a false result means the retry is skipped.
     */
    private suspend fun initWithContext(context: Context): Boolean {
        return OneClickPrefetch.awaitPrefetch(context.applicationContext)
    }

    private fun configureAndLogin(
        quickLogin: QuickLogin,
        activity: Activity,
        setUiLoading: (Boolean) -> Unit,
        scope: CoroutineScope,
        context: Context,
        selectHomeTab: Boolean,
        navController: NavController,
        isRetry: Boolean
    ) {
        // quitActivity runs before each configuration and again in both token callbacks.
        quickLogin.quitActivity()
        quickLogin.setUnifyUiConfig(LoginUiConfigProvider.createUnifyUiConfig(activity) { type, code ->
            onUnifyUiAction(setUiLoading, type, code)
        })

        quickLogin.onePass(object : QuickLoginTokenListener {
            override fun onGetTokenSuccess(yidunToken: String, operatorAccessCode: String) {
                Logger.helper.info("一键登录成功返回数据")
                quickLogin.quitActivity()

                scope.launch {
                    try {
                        // requestAuth returns a Result, so a failure shows its message instead of
                        // navigating, and the finally block clears loading in either case.
                        val result = AuthRequests.requestAuth(context, yidunToken, operatorAccessCode)
                        val ex = result.exceptionOrNull()
                        if (ex != null) {
                            val msg = ex.message ?: "登录失败"
                            Toaster.showOnMainThread(context, msg)
                        } else {
                            Toaster.showOnMainThread(context, "登录成功", 2000L)
                            if (selectHomeTab) {
                                // The tab index is stored before popBackStack so that the
                                // destination can read it after navigation.
                                PendingNavigation.setPendingTab(0)
                            }
                            navController.popBackStack()
                        }
                    } finally {
                        setUiLoading(false)
                    }
                }
            }

            override fun onGetTokenError(yidunToken: String, errorCode: Int, message: String?) {
                quickLogin.quitActivity()
                scope.launch {
                    // On the first failure, fetch the number again and retry once
                    if (!isRetry) {
                        val msg = if (message == null || message.isBlank()) "一键登录失败，正在重新获取号码" else message
                        Toaster.showOnMainThread(context, msg)
                        // When the prefetch is not ready, control falls through to the final
                        // message below; the retry passes isRetry as true, so a second error also
                        // ends there.
                        val ready = initWithContext(context)
                        if (ready) {
                            withContext(Dispatchers.Main.immediate) {
                                configureAndLogin(quickLogin, activity, setUiLoading, scope, context, selectHomeTab, navController, true)
                            }
                            return@launch
                        }
                    }
                    val finalMsg = if (message == null || message.isBlank()) "一键登录失败，请使用验证码等其他方式登录" else message
                    Toaster.showOnMainThread(context, finalMsg)
                    setUiLoading(false)
                }
            }
        })
    }

    // UI action type 3 ends the loading state
    private fun onUnifyUiAction(setUiLoading: (Boolean) -> Unit, type: Int, code: Int) {
        // Other action types and the code argument are ignored.
        if (type == 3) {
            setUiLoading(false)
        }
    }
}
