package api

import com.google.gson.annotations.SerializedName

data class UserBindRequest(
    @SerializedName("authType")
    val authType: Int,
    @SerializedName("authCode")
    val authCode: String?,
    @SerializedName("accessToken")
    val accessToken: String?
)
