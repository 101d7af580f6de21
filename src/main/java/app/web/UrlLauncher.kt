/*
 * Decides whether a URL from a web page should open an external app. intent: URLs are parsed and
 * launched under restrictions, listed app schemes open through ACTION_VIEW, and any other URL
 * returns false so the caller can keep handling it. It also strips WebView markers from a
 * WebSettings user agent.
 */
package app.web

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.WebSettings
import app.common.Toaster

internal object UrlLauncher {
    private val externalSchemes = setOf("weixin", "alipay", "alipays", "mqqapi", "mqqopensdkapi")

    fun handleUrl(context: Context, uri: Uri): Boolean {
        return when (uri.scheme?.lowercase()) {
            "intent" -> openIntentUrl(context, uri.toString())

            in externalSchemes -> openViewIntent(context, uri)
            else -> false
        }
    }

    fun cleanUserAgent(settings: WebSettings) {
        val ua = settings.userAgentString ?: ""
        if (ua.isEmpty()) return
        // Drops the "; wv" and " Version/4.0" tokens, so "Android 13; wv) Version/4.0 Chrome"
        // becomes "Android 13) Chrome".
        val cleaned = ua
            .replace("; wv", "")
            .replace(" Version/4.0", "")
        settings.userAgentString = cleaned
    }

    fun openIntentUrl(context: Context, url: String): Boolean {
        try {
            // A page's intent link opens only browsable activities, never a named component.
            val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME).apply {
                addCategory(Intent.CATEGORY_BROWSABLE)
                component = null
                selector = null
                // NEW_TASK is needed because the context passed in may not be an Activity.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            if (intent.resolveActivity(context.packageManager) != null) {
                context.startActivity(intent)
                return true
            }

            // The fallback page is read under either extra key, plain or "S."-prefixed.
            val fallbackUrl =
                intent.getStringExtra("browser_fallback_url")
                    ?: intent.getStringExtra("S.browser_fallback_url")
            if (!fallbackUrl.isNullOrBlank()) {
                return openViewIntent(context, Uri.parse(fallbackUrl))
            }
        } catch (_: Exception) {
        }
        return false
    }

    fun openViewIntent(context: Context, uri: Uri): Boolean = try {
        context.startActivity(
            Intent(Intent.ACTION_VIEW, uri).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        )
        true
    } catch (_: ActivityNotFoundException) {
        Toaster.showOnMainThread(context, "未安装对应支付 App")
        false
    }
}
