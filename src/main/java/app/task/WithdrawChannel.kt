/*
 * Describes one withdrawal channel parsed from JSON by Gson; accountType falls back to 0 when
 * absent, while the text fields fall back to null.
 */
package app.task

import com.google.gson.annotations.SerializedName

/**
 * 提现渠道
 */
data class WithdrawChannel(
    @SerializedName("accountType")
    val accountType: Int = 0,
    @SerializedName("accountTypeDesc")
    val accountTypeDesc: String? = null,
    @SerializedName("appId")
    val appId: String? = null,
    @SerializedName("redirectUri")
    val redirectUri: String? = null
) {
    /**
     * Uses a label other than the class name, and null fields print as null.
     */
    override fun toString(): String =
        "AppTaskWithdrawChannelDto(accountType=" + accountType + ", accountTypeDesc=" + accountTypeDesc +
            ", appId=" + appId + ", redirectUri=" + redirectUri + ")"
}
