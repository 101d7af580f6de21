package api

import com.google.gson.annotations.SerializedName

/**
 * 验证短信验证码
 */
data class VerifySmsRequest(
    @SerializedName("scene")
    val scene: Int,
    @SerializedName("smsCode")
    val smsCode: String
)
