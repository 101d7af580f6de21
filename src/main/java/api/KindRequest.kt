package api

import com.google.gson.annotations.SerializedName

/**
 * 解绑登录方式：kind 与 [UserBindRequest] 的 authType 同义（3 微信，4 QQ）
 */
data class KindRequest(
    @SerializedName("authType")
    val kind: Int
)
