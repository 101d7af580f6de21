package api

import com.google.gson.annotations.SerializedName

/**
 * 短信验证结果
 */
data class VerifySmsResultDto(
    @SerializedName("verifyToken")
    val verifyToken: String? = null
)
