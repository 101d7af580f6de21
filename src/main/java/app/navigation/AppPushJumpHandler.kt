/*
 * Turns a push message's url into an AppJumpRequest and navigates with it. resolveRequest first
 * tries the explicit jump form, then wraps http(s) links as H5 jumps, and otherwise maps the url's
 * path through AppJumpRequest.fromPath. navigate passes the request to NavHelper. If nothing
 * resolves or NavHelper returns false, http(s) links open in the browser.
 */
package app.navigation

import android.content.Context
import android.net.Uri
import androidx.core.net.toUri
import app.common.Logger
import app.deeplink.DeepLinkRouter

object AppPushJumpHandler{

    fun resolveRequest(url: String?): AppJumpRequest? {
        val trimmed = url
            ?.trim()
            ?.takeIf { it.isNotEmpty() }
            ?: return null

        val uri = trimmed.toUri()

        resolveJumpUri(uri)?.let { return it }

        return when {
            uri.scheme.equals("http", ignoreCase = true) ||
                    uri.scheme.equals("https", ignoreCase = true) ->
                AppJumpRequest.create(
                    jumpType = JumpKind.H5.value,
                    jumpTarget = trimmed,
                )
            else -> {
                // Custom schemes without a path carry the page in the host part
                val path = (uri.path ?: "").ifEmpty { "/" + (uri.host ?: "") }
                AppJumpRequest.fromPath(path, uri, trimmed)
            }
        }
    }

    fun navigate(
        context: Context,
        url: String?,
    ): Boolean {
        val r = url?.trim()?.takeIf { it.isNotEmpty() }
            ?: return false
        Logger.helper.mixPush("AppPushJumpUrl.navigate: $r")

        val request = resolveRequest(r)
        if(request != null) {
            // A false result falls through, so an http(s) url that couldn't be routed in-app still
            // opens externally.
            if (NavHelper.navigateFromCurrent(request)) return true
        }

        if (r.startsWith("http://", ignoreCase = true) ||
            r.startsWith("https://", ignoreCase = true)
        ) {
            DeepLinkRouter.openInBrowser(context.applicationContext, r)
            return true
        }

        Logger.helper.error("AppPushJumpUrl: 无法跳转 url=$r")
        return false
    }

    fun resolveJumpUri(uri: Uri): AppJumpRequest? {
        val isDukeJump = uri.scheme.equals("duke", ignoreCase = true) &&
                uri.host.equals("jump", ignoreCase = true)
        // The path match works with any scheme and host. Either form still needs a non-blank
        // jumpType query value, or null is returned and resolveRequest goes on to its other cases.
        val isPathJump = uri.path.orEmpty().equals("/app/jump", ignoreCase = true)
        if (!isDukeJump && !isPathJump) return null

        val jumpType = uri.getQueryParameter("jumpType")
            ?.trim()
            ?.takeIf(String::isNotEmpty)
            ?: return null

        return AppJumpRequest.create(
            jumpType = jumpType,
            jumpTarget = uri.getQueryParameter("jumpTarget"),
            title = uri.getQueryParameter("title").orEmpty(),
            moduleId = uri.getQueryParameter("moduleId"),
            slotCode = uri.getQueryParameter("slotCode"),
        )
    }
}
