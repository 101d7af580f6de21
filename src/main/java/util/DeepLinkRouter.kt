/*
 * Routes incoming URLs to in-app navigation or, failing that, to a browser or external handler. A
 * push-jump request resolved from the URL is tried first. Otherwise the lowercased path is matched
 * against fixed lists to pick request-based navigation, plain route navigation or scheme and host
 * handling. All in-app navigation goes through tryNavigate, which needs
 * NavControllerHolder.controller to be set and runs on the main thread. Most routes fall back to
 * openInBrowser when there is no controller, no request or an exception. The object also holds
 * helpers for package checks, device id and manifest meta-data lookup.
 */
package app.deeplink

import app.analytics.UmengInitializer
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.navigation.NavController
import app.common.Logger
import app.navigation.AppJumpRequest
import app.navigation.AppPushJumpHandler
import app.navigation.NavControllerHolder
import app.navigation.navigateRequestExt
import app.navigation.navigateToRoute

/**
 * DeepLink 入口：[openUrl] 在 NavController 已就绪时应用内导航，
 * 未就绪或导航失败时用浏览器降级。
 */
object DeepLinkRouter {

    fun initTracking(context: Context) { UmengInitializer.preInit(context) }

    fun openUrl(context: Context, url: String?) { handleUrl(context, url, null) }

    @Suppress("NewApi")
    fun handleUrl(context: Context, url: String?, seqId: Int?) {
        val app = context.applicationContext
        Logger.helper.http("url=$url")
        // Null or blank URLs are dropped silently after being logged.
        if (url.isNullOrBlank()) return

        val jumpRequest = AppPushJumpHandler.resolveRequest(url)
        if (jumpRequest != null) {
            // Returning here does not mean navigation succeeded, only that a controller existed. A
            // later failure falls back to the browser inside runNavigationOrFallback.
            if (tryNavigate(app, url) { navigateToRequest(jumpRequest, it) }) return
            // NavController 未就绪时继续按路径解析
        }

        try {
            // Lowercasing only affects matching, so paths compare case-insensitively. The original
            // url, with its case kept, is what gets passed to navigation and the browser.
            val finalUrl = url.lowercase()
            val mUri = Uri.parse(finalUrl)
            val mUrl = mUri.path ?: ""
            val host = mUri.host ?: ""
            Logger.helper.http("path=$mUrl,host=$host")
            when (mUrl) {
                "/rechargevip", "/collect", "/msg_community", "/msg", "/home/recharge",
                "home", "/home", "/home/detail", "/appvippage", "/comment", "/home/novelindex",
                "/noveldetail", "/app/browser", "/checkinpage",
                    -> openRouteWithParams(app, url, mUrl, mUri)

                "/ranking", "/classify" -> {
                    // Example: ?code=1 navigates by raw path. A missing or non-numeric code
                    // becomes 0 and goes through the request-based route.
                    val code = mUri.getQueryParameter("code")?.toIntOrNull() ?: 0
                    if (code == 1) openWithNavOrBrowser(app, url)
                    else openRouteWithParams(app, url, mUrl, mUri)
                }
                "/newbook", "/ttvideopage", "/tiktokmall", "/ttnovelpage",
                "/topicdetail",
                    -> openWithNavOrBrowser(app, url)

                else -> routeByScheme(app, url, mUri)
            }
        } catch (e: Exception) {
            // Any exception from parsing or routing opens the original URL in the browser.
            Logger.helper.logException(e)
            Logger.helper.error("打开报错 ${e.message}")
            openInBrowser(app, url)
        }
    }

    private fun navigateToRequest(request: AppJumpRequest, controller: NavController) { controller.navigateRequestExt(request) }
    private fun navigateToUrl(url: String?, controller: NavController) =
        controller.navigateToRoute("", url.orEmpty())
    private fun navigateToPath(url: String?, controller: NavController) =
        controller.navigateToRoute("", url.orEmpty())

    /** 在主线程执行导航；NavController 未就绪时返回 false */
    private fun tryNavigate(context: Context, url: String?, setupAction: (NavController) -> Unit): Boolean {
        // Returns false only when no controller is set. Once a controller exists it returns true,
        // whatever navigation later does.
        val controller = NavControllerHolder.controller ?: return false
        val ctx = context.applicationContext

        val run = Runnable { runNavigationOrFallback(setupAction, controller, ctx, url) }
        // On the main thread navigation runs synchronously. Otherwise it is posted, so the caller
        // returns before navigation happens.
        if (Looper.myLooper() == Looper.getMainLooper()) run.run()
        else Handler(Looper.getMainLooper()).post(run)
        return true
    }

    private fun runNavigationOrFallback(setupAction: (NavController) -> Unit, controller: NavController, ctx: Context, url: String?) {
        try {
            setupAction(controller)
        } catch (e: Exception) {
            Logger.helper.logException(e)
            Logger.helper.error("DeepLink 导航失败 ${e.message}")
            openInBrowser(ctx, url)
        }
    }

    private fun openWithNavOrBrowser(context: Context, url: String?) {
        if (!tryNavigate(context, url) { navigateToPath(url, it) }) openInBrowser(context, url)
    }

    private fun openRouteWithParams(context: Context, url: String?, mUrl: String, mUri: Uri) {
        // A null result from fromPath means the path could not be turned into a request, so the
        // browser is used instead.
        val jumpRequest = AppJumpRequest.fromPath(mUrl, mUri, url.orEmpty()) ?: run {
            openInBrowser(context, url)
            return
        }
        if (!tryNavigate(context, url) { navigateToRequest(jumpRequest, it) }) openInBrowser(context, url)
    }

    private fun routeByScheme(context: Context, url: String?, mUri: Uri) {
        val host = mUri.host.orEmpty()
        // The scheme is compared case-insensitively. The Uri here comes from the lowercased url
        // either way.
        val isAppScheme = mUri.scheme.equals("exampleapp", ignoreCase = true)
        val isWebHost = host.contains("web.example", ignoreCase = true)
        when {
            // App-scheme URLs go straight to a generic VIEW intent, with no browser fallback if
            // nothing handles them.
            isAppScheme -> openInExternalApp(context, url)
            isWebHost -> if (!tryNavigate(context, url) { navigateToUrl(url, it) }) openInBrowser(context, url)
            else -> openInBrowser(context, url)
        }
    }

    fun openInBrowser(context: Context, url: String?) {
        try {
            val browseIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // The first attempt pins a specific browser activity. If that component is
                // missing, startActivity throws and the catch retries with an implicit VIEW
                // intent. NEW_TASK is required because the callers pass an application context,
                // not an Activity.
                setClassName("com.android.browser", "com.android.browser.BrowserActivity")
            }
            context.startActivity(browseIntent)
        } catch (e: Exception) {
            try {
                context.startActivity(Intent(Intent.ACTION_VIEW, url?.let { Uri.parse(it) }).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                })
            } catch (e2: Exception) { }
        }
    }

    fun openInExternalApp(context: Context, url: String?) {
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, url?.let { Uri.parse(it) }).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            })
        } catch (e: Exception) { }
    }

    fun isPackageInstalled(context: Context, packageName: String): Boolean {
        if (packageName.isBlank()) return false
        val pm = context.packageManager
        return try {
            // From API 33 the PackageInfoFlags overload is used, and older versions use the int
            // overload. A NameNotFoundException means not installed and returns false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                pm.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(0))
            } else {
                @Suppress("DEPRECATION") pm.getPackageInfo(packageName, 0)
            }
            true
        } catch (e: PackageManager.NameNotFoundException) { false }
    }

    fun isQqInstalled(context: Context): Boolean = isPackageInstalled(context, "com.tencent.mobileqq")
    fun isWeChatInstalled(context: Context): Boolean = isPackageInstalled(context, "com.tencent.mm")

    fun getOaid(context: Context): String {
        return DeviceInfo.getString(context, "DeviceOaid")
    }

    fun readMetaData(context: Context?, key: String?): Any? {
        if (context == null || key.isNullOrEmpty()) return null
        return try {
            val pm = context.packageManager ?: return null
            // Returns the raw meta-data value untyped. It is null when the bundle or key is
            // absent, and null after reporting if the package lookup fails.
            pm.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData?.get(key)
        } catch (e: PackageManager.NameNotFoundException) {
            ErrorReporter.report(e)
            null
        }
    }
}
