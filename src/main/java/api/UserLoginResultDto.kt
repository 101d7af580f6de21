package api

import com.google.gson.annotations.SerializedName

/**
 * 登录结果
 */
data class UserLoginResultDto(
    @SerializedName("userId")
    val userId: String? = null,
    @SerializedName("nickname")
    val nickname: String? = null,
    @SerializedName("avatar")
    val avatar: String? = null,
    @SerializedName("mobile")
    val mobile: String? = null,
    @SerializedName("newUser")
    val newUser: Boolean? = null,
    @SerializedName("accessToken")
    val accessToken: String? = null,
    @SerializedName("expiresIn")
    val expiresIn: Long? = null
)
