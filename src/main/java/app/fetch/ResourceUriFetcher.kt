/*
 * Coil mapper that rewrites name-based android.resource URIs of the form package/type/name into
 * package/id form. map delegates to resolveResourceUri, and a null result leaves the URI unmapped.
 */
package app.fetch

import android.net.Uri
import coil.map.Mapper
import coil.request.Options

/**
 * 处理 android.resource:// URI，解析包名获取真实资源 ID。
 */
class ResourceUriFetcher : Mapper<Uri, Uri> {
    override fun map(data: Uri, options: Options): Uri? {
        return resolveResourceUri(data, options)
    }

    fun resolveResourceUri(uri: Uri, options: Options): Uri? {
        // Only URIs with exactly two path segments qualify, so an id-form URI such as package/123
        // returns null here.
        if (!isAndroidResourceUri(uri)) return null
        val packageName = uri.authority.orEmpty()
        val packageResources = options.context.packageManager.getResourcesForApplication(packageName)
        val resId = packageResources.getIdentifier(uri.pathSegments[1], uri.pathSegments[0], packageName)
        check(resId != 0) { "Invalid android.resource URI: $uri" }
        return Uri.parse("android.resource://$packageName/$resId")
    }

    private fun isAndroidResourceUri(uri: Uri): Boolean {
        return uri.scheme == "android.resource" &&
                uri.authority?.isNotBlank() == true &&
                uri.pathSegments.size == 2
    }
}
