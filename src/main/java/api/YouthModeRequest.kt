package api

import com.google.gson.annotations.SerializedName

/**
 * 未成年保护模式更新请求
 */
data class YouthModeRequest(
    @SerializedName("enabled")
    val youthModeEnabled: Boolean,
    @SerializedName("password")
    val password: String,
    @SerializedName("confirmPassword")
    val confirmPassword: String?
)
