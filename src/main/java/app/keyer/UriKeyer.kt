package app.keyer

import android.content.ContentResolver
import android.net.Uri
import android.content.res.Configuration
import coil.key.Keyer
import coil.request.Options

/**
 * 自定义 [Uri] [Keyer]
 * android.resource 的 Uri 在键中附加当前 Configuration 的值，其余 Uri 直接使用其字符串形式。
 */
class UriKeyer : Keyer<Uri> {
    override fun key(data: Uri, options: Options): String {
        return computeKey(data, options)
    }

    /**
     * Equal URI strings give equal keys, except android.resource URIs, whose key also carries the
     * current configuration value.
     */
    private fun computeKey(uri: Uri, options: Options): String {
        if (uri.scheme == ContentResolver.SCHEME_ANDROID_RESOURCE) {
            // `android.resource://...` URIs also depend on the current configuration.
            return "$uri-${options.context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK}"
        }

        return uri.toString()
    }
}
