package api

import com.google.gson.annotations.SerializedName

/**
 * 更换手机号提交请求
 *
 * @property mobile 新手机号
 * @property smsCode 新手机号验证码
 * @property verifyToken 验证 token（可为空）
 */
data class ChangeMobileRequest(
    @SerializedName("mobile") val mobile: String,
    @SerializedName("smsCode") val code: String,
    @SerializedName("verifyToken") val aliJwtString: String?
)
