/*
 * Builds header maps for API calls. baseHeaders holds status, OS and package values, while
 * requestHeaders adds the user agent, channel, device details and a bearer token, depending on
 * privacy consent and login state. Device details and the Android version in the user agent are
 * sent only after privacy is agreed, and Authorization is sent only when the user is logged in and
 * a non-empty token is found.
 */
package app.network

import android.content.Context
import android.os.Build
import app.account.UserSession
import app.analytics.UmengInitializer
import app.deeplink.DeepLinkRouter
import app.store.PrefsStore
import app.tracker.TrackerInitializer

object RequestHeaders {

    fun baseHeaders(applicationContext: Context): Map<String, String> {
        val appContext = applicationContext.applicationContext
        return buildMap {
            putAll(StatusInfo.info())
            put("osName", "Android")
            put("X-Package-Name", appContext.packageName)
        }
    }


    fun requestHeaders(applicationContext: Context, token: String? = null): Map<String, String> {
        // The application context is taken before PrefsStore.getInstance and the other lookups
        // receive it.
        val appContext = applicationContext.applicationContext
        val storeProvider = PrefsStore.getInstance(appContext)
        return buildMap {
            val privacyAgreed = storeProvider.isPrivacyAgreed()
            put("User-Agent", buildUserAgent(privacyAgreed))
            put("clientType", "0")
            put("bundleVersion", "1.0.1")
            put("mallCode", UmengInitializer.getChannel(appContext))
            if (privacyAgreed) {
                put("deviceBrand", Build.BRAND.orEmpty().ifBlank { "unknown" })
                put("deviceModel", Build.MODEL.orEmpty().ifBlank { "unknown" })
                put("osVersion", Build.VERSION.RELEASE.orEmpty().ifBlank { "unknown" })
                // The device id is resolved in order: the cached device_oaid, then
                // DeepLinkRouter.getOaid, then the tracker id. For example, an empty cache and an
                // empty oaid fall through to the tracker id, and if that is also empty no
                // X-Device-Id is sent.
                val cachedOaid = storeProvider.getString("device_oaid", null)?.trim().orEmpty()
                val oaid = cachedOaid.ifBlank { DeepLinkRouter.getOaid(appContext).trim() }
                val trackerDeviceId = oaid.ifEmpty { TrackerInitializer.getDeviceId(appContext)?.trim().orEmpty() }
                if (trackerDeviceId.isNotEmpty()) {
                    put("X-Device-Id", trackerDeviceId)
                }
            }
            if (UserSession.isLoggedIn(appContext)) {
                // Explicit token first, then the cached one, then the stored one
                val resolvedToken = token?.trim()?.takeIf { it.isNotEmpty() }
                    ?: TokenCache.token?.trim()?.takeIf { it.isNotEmpty() }
                    ?: UserSession.getAccessToken(appContext)?.trim()?.takeIf { it.isNotEmpty() }

                // If all three sources are null or blank, the logged-in request goes out without
                // Authorization.
                if (resolvedToken != null) {
                    put("Authorization", "Bearer $resolvedToken")
                }
            }

        }
    }
    fun userAgentFor(applicationContext: Context): String =
        buildUserAgent( PrefsStore.getInstance(applicationContext.applicationContext).isPrivacyAgreed())

    fun buildUserAgent(privacyAgreed: Boolean): String =
        if (privacyAgreed) {
            "Duke/1.0.1 (Android ${Build.VERSION.RELEASE.orEmpty().ifBlank { "unknown" }})"
        } else {
            "Duke/1.0.1"
        }

}
