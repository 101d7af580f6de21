/*
 * Clears the session off the main thread, then resets both dialog flags. After that it toasts the
 * outcome and navigates to the login route.
 */
package app.drama.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import app.account.ProfileRefresher
import app.common.Toaster
import app.navigation.AppRoutes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 退出登录并跳转页面
 *
 * @param context Context 页面上下文
 * @param navController NavController 页面导航控制器
 * @param logoutInProgress MutableState<Boolean?> 退出中标识
 * @param showLogoutDialog MutableState<Boolean?> 退出确认弹窗标识
 * @return Unit 协程执行完成
 */
suspend fun logout(
    context: Context,
    navController: NavController,
    logoutInProgress: MutableState<Boolean?>,
    showLogoutDialog: MutableState<Boolean?>
) {
    // A false result still clears local login state, as the toast text reports.
    val localCleared = withContext(Dispatchers.IO) {
        // The application context is passed here, not the page context.
        ProfileRefresher.logoutAndClearSession(context.applicationContext)
    }
    // Both flags are reset only after the IO call returns.
    logoutInProgress.value = false
    showLogoutDialog.value = false
    Toaster.show(context, if (localCleared) "已退出登录" else "网络异常，已清除本地登录状态")
    navController.navigate(AppRoutes.loginPath()) {
        // Pops every destination above "main" but keeps "main" itself.
        popUpTo("main") { inclusive = false }
        // Prevents a second login entry if login is already on top.
        launchSingleTop = true
    }
}
