package api

import com.google.gson.annotations.SerializedName

/**
 * 上传头像：图片的 Base64 内容
 */
data class PhoneRequest(
    @SerializedName("avatarBase64")
    val avatarBase64: String
)
