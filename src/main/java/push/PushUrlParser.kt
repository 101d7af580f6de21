/*
 * Pulls a jump URL and a log key out of push payloads, whether they arrive as a JSON message body
 * or as Intent extras. parseBodyUrl does the core lookup, and extractFromIntent feeds it each
 * candidate extra in turn, wrapping bare strings into JSON first. A parse failure produces null
 * instead of an exception.
 */
package push

import android.content.Intent

import org.json.JSONObject

internal object PushUrlParser {

    fun parseBodyUrl(msgBodyRaw: String?): String? {
        if (msgBodyRaw.isNullOrBlank()) return null
        return try {
            val root = JSONObject(msgBodyRaw)
            // Precedence is a non-blank body.custom, then the first non-blank value among the
            // listed extra keys in that order, then a top-level custom string.
            root.optJSONObject("body")
                ?.optString("custom")
                ?.let { if (it.isBlank()) null else it }
                ?: root.optJSONObject("extra")
                    ?.let { extra ->
                        listOf("custom", "url", "jumpUrl", "link", "deeplink").firstNotNullOfOrNull { key ->
                            extra.optString(key).takeIf { it.isNotBlank() }
                        }
                    }
                ?: run {
                    val custom = root.optString("custom")
                    if (custom.isBlank()) null else custom
                }
        } catch (e: Exception) {
            null
        }
    }

    fun extractFromIntent(intent: Intent?): String? {
        intent ?: return null
        // Extras are tried in the order body, extra, custom, and the first URL found wins.
        intent.getStringExtra("body")?.let { bodyRaw ->
            parseBodyUrl(bodyRaw)?.let { return it }
        }
        intent.getStringExtra("extra")?.let { extraRaw ->
            parseBodyUrl(wrapAsJson(extraRaw))?.let { return it }
            // Reached when the wrapped text yields no URL, for example a JSON object that lacks
            // every known key. The trimmed text itself is then returned.
            extraRaw.trim().takeIf { it.isNotBlank() }?.let { return it }
        }
        intent.getStringExtra("custom")?.let { customRaw ->
            customRaw.trim().takeIf { it.isNotEmpty() }?.let { return it }
        }

        // As a last resort, keys equal to body or extra ignoring case (e.g. "Body") are tried,
        // first as JSON and then in wrapped form.
        intent.extras?.keySet()
            ?.filter { it.equals("body", ignoreCase = true) || it.equals("extra", ignoreCase = true) }
            ?.forEach { key ->
                val raw = intent.extras?.get(key)?.toString()?.trim().orEmpty()
                if (raw.isEmpty()) return@forEach
                parseBodyUrl(raw)?.let { return it }
                parseBodyUrl(wrapAsJson(raw))?.let { return it }
            }
        return null
    }

    /** 从推送 body JSON 的 extra.log_key 取值，解析失败返回 null */
    fun parseLogKey(msgBodyRaw: String?): String? {
        if (msgBodyRaw.isNullOrBlank()) return null
        return try {
            val root = JSONObject(msgBodyRaw)
            val extra = root.optJSONObject("extra") ?: return null
            val key = extra.optString("log_key")
            if (key.isNullOrBlank()) null else key
        } catch (_: Exception) {
            null
        }
    }

    /** 已是 JSON 对象时原样返回，否则包成 {"custom": ...} */
    private fun wrapAsJson(raw: String): String {
        val trimmed = raw.trim()
        if (trimmed.startsWith("{")) return trimmed
        return JSONObject().put("custom", trimmed).toString()
    }
}
