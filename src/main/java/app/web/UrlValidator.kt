package app.web

import android.net.Uri

/**
 * Checks whether URIs and raw strings are web pages that can be loaded.
 */
internal object UrlValidator {
    fun isWebUrl(uri: Uri): Boolean {
        return when (uri.scheme?.lowercase()) {
            "http", "https" -> !uri.host.isNullOrBlank()
            "about" -> uri.schemeSpecificPart == "blank" || uri.toString() == "about:blank"
            else -> false
        }
    }

    fun isWebScheme(uri: Uri): Boolean {
        return when (uri.scheme?.lowercase()) {
            "http", "https" -> !uri.host.isNullOrBlank()
            "about" -> true
            else -> false
        }
    }

    fun normalizeUrl(raw: String): String? {
        val value = raw.trim()
        if (value.isEmpty()) return null

        val uri = try {
            Uri.parse(value)
        } catch (_: Exception) {
            return null
        }

        return if (isWebUrl(uri)) value else null
    }
}
