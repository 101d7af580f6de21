/*
 * Gson-mapped binding status with register type, mobile and wechat/qq flags, each left null when
 * absent from the JSON.
 */
package api

import com.google.gson.annotations.SerializedName

data class UserBindStatusDto(
    @SerializedName("registerType")
    val registerType: Int? = null,

    @SerializedName("mobile")
    val mobile: String? = null,

    @SerializedName("wechatBound")
    val wechatBound: Boolean? = null,

    @SerializedName("qqBound")
    val qqBound: Boolean? = null
)
