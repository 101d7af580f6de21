package api

import com.google.gson.annotations.SerializedName

/**
 * 个人页重置密码提交请求。
 *
 * @param verifyToken - 验证 token（可为空）
 * @param smsCode - 短信验证码（可为空）
 * @param newPassword - 新密码
 * @param confirmPassword - 新密码二次确认
 */
data class ProfilePasswordResetRequest(
    @SerializedName("verifyToken")
    val transactionToken: String? = null,
    @SerializedName("smsCode")
    val smsCode: String? = null,
    @SerializedName("newPassword")
    val newPassword: String,
    @SerializedName("confirmPassword")
    val confirmPassword: String
)
