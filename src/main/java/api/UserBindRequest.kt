/*
 * Gson request body pairing an auth type with an optional code and access token.
 */
package api

import com.google.gson.annotations.SerializedName

data class UserBindRequest(
    @SerializedName("authType")
    val type: Int,
    @SerializedName("authCode")
    val code: String?,
    @SerializedName("accessToken")
    val unionId: String?
)
