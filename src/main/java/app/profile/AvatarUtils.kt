/*
 * Checks a picked image URI against an allowed type and size, then turns a cropped image into a
 * fixed 200x200 JPEG in app storage, which can then be encoded as Base64. validateAvatar runs the
 * MIME check first and then the size query, both through the content resolver. saveCroppedAvatar
 * and toBase64 work on the cropped result and report failure as null instead of throwing.
 */
package app.profile

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.OpenableColumns
import android.util.Base64
import java.io.File
import java.io.FileOutputStream

object AvatarUtils {

    /** 允许的图片 MIME 类型（jpg/jpeg/png） */
    private val allowedMimeTypes = setOf("image/jpeg", "image/jpg", "image/png")

    /** 头像最大体积（5MB） */
    private const val defaultLimit = 5 * 1024 * 1024

    /**
     * 校验 MIME 类型是否为 JPG/PNG 格式
     */
    fun isAllowedMimeType(mimeType: String?): Boolean {
        // Lowercases before the lookup so "IMAGE/PNG" passes, while a null type yields false.
        return mimeType?.lowercase()?.let { allowedMimeTypes.contains(it) } ?: false
    }

    /**
     * 获取文件大小
     */
    fun getFileSize(context: Context, uri: Uri): Long? {
        context.contentResolver.query(uri, arrayOf(OpenableColumns.SIZE), null, null, null)
            ?.use { cursor ->
                if (cursor.moveToFirst()) {
                    val idx = cursor.getColumnIndex(OpenableColumns.SIZE)
                    if (idx >= 0 && !cursor.isNull(idx)) {
                        return cursor.getLong(idx)
                    }
                }
            }
        // Null when the provider returns no cursor, no row, no size column, or a null size.
        return null
    }

    /**
     * 校验头像合法性（格式 + 大小）
     * @return null 表示通过，否则返回错误文案
     */
    fun validateAvatar(context: Context, uri: Uri): String? {
        val type = context.contentResolver.getType(uri)
        if (!isAllowedMimeType(type)) {
            return "仅支持 JPG、PNG 格式"
        }
        val size = getFileSize(context, uri)
        // An unknown size (null) is not rejected; only a known size above 5,242,880 bytes fails.
        if (size != null && size > defaultLimit) {
            return "图片需小于 5MB"
        }
        return null
    }

    /**
     * 将裁剪后的 URI 对应图片压缩并保存为 File
     * @param croppedUri 裁剪页返回的 URI
     * @return 保存后的文件，失败时为 null
     */
    fun saveCroppedAvatar(context: Context, croppedUri: Uri): File? {
        return try {
            var bitmap = context.contentResolver.openInputStream(croppedUri)?.use { stream ->
                BitmapFactory.decodeStream(stream)
            } ?: return null

            // 确保最终尺寸为 200x200px
            if (bitmap.width != 200 || bitmap.height != 200) {
                val scaled = Bitmap.createScaledBitmap(bitmap, 200, 200, true)
                // createScaledBitmap can hand back the same object when no scaling is needed, so
                // the source is recycled only when a new bitmap was made.
                if (scaled != bitmap) bitmap.recycle()
                bitmap = scaled
            }

            val dir = File(context.filesDir, "profile_avatar").apply { mkdirs() }
            // The name is fixed, so each save overwrites the previous avatar in the same
            // directory.
            val file = File(dir, "avatar_200.jpg")
            FileOutputStream(file).use { out ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 92, out)
            }
            bitmap.recycle()
            file
        } catch (e: Exception) {
            null
        }
    }

    fun toBase64(file: File): String? {
        if (!file.exists() || file.length() == 0L) return null
        return try {
            val bytes = file.readBytes()
            // NO_WRAP keeps the encoded output on a single line with no line breaks.
            Base64.encodeToString(bytes, Base64.NO_WRAP)
        } catch (e: Exception) {
            null
        }
    }
}
