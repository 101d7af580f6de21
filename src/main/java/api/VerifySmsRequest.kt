package api

import com.google.gson.annotations.SerializedName

/**
 * 验证短信验证码
 */
data class VerifySmsRequest(
    @SerializedName("scene")
    val kind: Int,
    @SerializedName("smsCode")
    val code: String
)
