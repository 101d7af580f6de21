/*
 * Turns each picked image into an inline JPEG data URI on the IO dispatcher, then sends the
 * trimmed description and contact with those strings as one feedback request through
 * ApiCalls.callForUnit.
 */
package app.image

import android.content.Context
import android.net.Uri
import api.ApiCalls
import api.ServiceLocator
import api.UserFeedbackRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 图片上传工具
 */
object ImageUploader {

    /**
     * 上传反馈图片
     *
     * @param context 上下文
     * @param description 描述信息
     * @param contact 联系方式
     * @param images 图片URI列表
     */
    suspend fun uploadImages(
        context: Context,
        description: String,
        contact: String,
        images: List<Uri>,
    ) {
        // 在 IO 线程中执行图片转换
        val imageDataUris = withContext(Dispatchers.IO) {
            // Images that toDataUri cannot convert are dropped rather than failing the whole
            // submission.
            images.mapNotNull { uri ->
                ImageUtils.toDataUri(context, uri)
            }
        }

        // An empty image list is sent as null rather than as an empty list.
        ApiCalls.callForUnit {
            ServiceLocator.getProfileService().submitFeedback(
                UserFeedbackRequest(
                    description = description.trim(),
                    contact = contact.trim(),
                    images = imageDataUris.ifEmpty { null },
                ),
            )
        }
    }
}
