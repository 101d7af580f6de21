/*
 * Reads an image from a content URI, shrinks it so its longer edge is at most 2048 pixels,
 * re-encodes it as JPEG at falling quality until it fits under 5 MB, and wraps the bytes as a
 * base64 data URI; any failure yields null.
 */
package app.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64
import app.profile.AvatarUtils
import java.io.ByteArrayOutputStream

/**
 * 图片转换与压缩工具
 */
object ImageUtils {

    private const val MAX_BEFORE_UPLOAD = 5 * 1024 * 1024 // 5MB

    fun toDataUri(context: Context, uri: Uri): String? {
        return try {
            val input = context.contentResolver.openInputStream(uri) ?: return null
            val source = input.use { BitmapFactory.decodeStream(it) } ?: return null
            val scaled = scaleDown(source)
            val bytes = compressToJpeg(scaled)
            // Recycle the original only when scaleDown made a new bitmap; otherwise source and
            // scaled are the same object, recycled once below.
            if (scaled !== source) source.recycle()
            scaled.recycle()
            // Quality bottoms out at 40, so an image still over 5 MB is rejected here.
            if (bytes.size > MAX_BEFORE_UPLOAD) return null
            "data:image/jpeg;base64," + Base64.encodeToString(bytes, Base64.NO_WRAP)
        } catch (e: Exception) {
            null
        }
    }

    fun resolvePath(context: Context, uri: Uri): String? {
        return AvatarUtils.validateAvatar(context, uri)
    }

    private fun compressToJpeg(bitmap: Bitmap): ByteArray {
        val out = ByteArrayOutputStream()
        var quality = 90
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
        // Tries 90, 80 down to 40; reset discards the previous attempt so out holds only the
        // latest encoding.
        while (out.size() > MAX_BEFORE_UPLOAD && quality > 40) {
            out.reset()
            quality -= 10
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
        }
        return out.toByteArray()
    }

    private fun scaleDown(bitmap: Bitmap): Bitmap {
        val width = bitmap.width
        val height = bitmap.height
        val maxEdge = maxOf(width, height)
        if (maxEdge <= 2048) return bitmap
        // Example: 4096x3072 gives ratio 0.5 and 2048x1536; coerceAtLeast stops a very thin edge
        // rounding to 0.
        val ratio = 2048f / maxEdge.toFloat()
        val newWidth = (width * ratio).toInt().coerceAtLeast(1)
        val newHeight = (height * ratio).toInt().coerceAtLeast(1)
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true)
    }
}
