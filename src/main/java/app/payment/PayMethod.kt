/*
 * Backend payment channel record read by Gson; every field is nullable and defaults to null, so a
 * missing JSON key simply stays null.
 */
package app.payment

import com.google.gson.annotations.SerializedName

data class PayMethod(
    @SerializedName("payChannel") val payChannel: Int? = null,
    /** 渠道名称（展示用），来自接口返回 */
    @SerializedName("channelName") val channelName: String? = null,
    @SerializedName("payScene") val payScene: Int? = null,
    @SerializedName("payWay") val payWay: String? = null,
    @SerializedName("payType") val payType: String? = null,
    @SerializedName("sort") val sort: Int? = null,
)
