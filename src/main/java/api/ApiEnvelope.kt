/*
 * Models the common response wrapper, whose code is read through LenientStringAdapter. Success is
 * judged against SuccessCodes, and errorText supplies the text that ApiException carries.
 */
package api

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

/**
 * 通用响应包装：`{ "code": "00000", "msg": "", "data": ... }`
 * （部分上游字段为 `message`，见 [displayMessage]）
 */
data class ApiEnvelope<T>(
    @SerializedName("code") @JsonAdapter(LenientStringAdapter::class) val code: String = "",
    @SerializedName("msg") val msg: String? = null,
    @SerializedName("message") val message: String? = null,
    @SerializedName("data") val data: T? = null,
) {
    /**
     * msg wins when both fields are present; trimming makes a whitespace-only field count as
     * empty.
     */
    val displayMessage: String get() = (msg ?: message).orEmpty().trim()

    /** 业务 message，为空时用 [ErrorMessages] 兜底 */
    val errorText: String
        get() = displayMessage.ifEmpty { ErrorMessages.messageForCode(code) }

    @JvmName("errorTextOf") fun getErrorText(): String = errorText

    fun isSuccess(
        successCodes: Set<String> = SuccessCodes.successCodes,
    ): Boolean = SuccessCodes.isSuccess(code, successCodes)

    override fun toString(): String =
        "DukeApiEnvelope(code=$code, msg=$msg, message=$message, data=$data)"
}
