/*
 * Describes one stored withdrawal account as a Gson-mapped record. Only id goes through
 * NullableLongAdapter; defaultFlag, verifiedFlag and status arrive as Int codes, while openidBound
 * is a Boolean.
 */
package app.task

import api.NullableLongAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

/**
 * Every parameter is defaulted, so fields absent from the JSON read as 0, false or null.
 */
data class AppTaskWithdrawAccountDto(
    @JsonAdapter(NullableLongAdapter::class)
    @SerializedName("id") val id: Long = 0L,
    @SerializedName("accountType") val accountType: Int = 0,
    @SerializedName("accountTypeDesc") val accountTypeDesc: String? = null,
    @SerializedName("realName") val realName: String? = null,
    @SerializedName("defaultFlag") val defaultFlag: Int = 0,
    @SerializedName("createTime") val createTime: String? = null,
    @SerializedName("accountNo") val accountNo: String? = null,
    @SerializedName("openidBound") val openidBound: Boolean = false,
    @SerializedName("bankName") val bankName: String? = null,
    @SerializedName("mobile") val mobile: String? = null,
    @SerializedName("verifiedFlag") val verifiedFlag: Int = 0,
    @SerializedName("status") val status: Int = 0
)
