package app.notify

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import androidx.core.graphics.drawable.toBitmap
import coil.imageLoader
import coil.request.ImageRequest
import coil.request.SuccessResult

/**
 * Publishes the uninstall-retain launcher shortcuts as dynamic shortcuts. Each opens [activity]
 * with the jump parameters as string extras, which ShortcutJumpHandler.parseIntent reads back.
 */
object ShortcutCreator {

    /** Removes the previously published shortcuts, so the new set replaces them. */
    fun prepare(context: Context) {
        ShortcutManagerCompat.removeAllDynamicShortcuts(context.applicationContext)
    }

    /**
     * The icon comes from [iconUrl] when it loads, else from the [icon] resource. [requestCode] is
     * the shortcut's rank. Returns false when the launcher refuses the shortcut.
     */
    suspend fun sendShortcutRequest(
        context: Context,
        id: String,
        title: String,
        shortLabel: String,
        icon: Int,
        requestCode: Int,
        activity: Class<*>,
        jumpParams: Map<String, String>,
        iconUrl: String? = null,
    ): Boolean {
        val app = context.applicationContext
        val intent = Intent(app, activity).apply {
            action = Intent.ACTION_VIEW
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            jumpParams.forEach { (key, value) -> putExtra(key, value) }
        }
        val bitmap = iconUrl?.trim()?.takeIf { it.isNotEmpty() }?.let { loadBitmap(app, it) }
        val shortcut = ShortcutInfoCompat.Builder(app, id)
            .setShortLabel(shortLabel)
            .setLongLabel(title)
            .setIcon(bitmap?.let { IconCompat.createWithBitmap(it) } ?: IconCompat.createWithResource(app, icon))
            .setIntent(intent)
            .setRank(requestCode)
            .build()
        return ShortcutManagerCompat.pushDynamicShortcut(app, shortcut)
    }

    private suspend fun loadBitmap(context: Context, url: String): Bitmap? {
        val request = ImageRequest.Builder(context).data(url).allowHardware(false).build()
        val result = context.imageLoader.execute(request)
        return (result as? SuccessResult)?.drawable?.toBitmap()
    }
}
