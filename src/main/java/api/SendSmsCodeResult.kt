/*
 * Data of the SMS-code response; countdown stays null when the server omits it.
 */
package api

import com.google.gson.annotations.SerializedName

/** 发送短信验证码响应 data */
data class SendSmsCodeResult(
    @SerializedName("countdown") val countdown: Int? = null,
) {
    override fun toString(): String = "SendSmsCodeResultDto(countdown=$countdown)"
}
