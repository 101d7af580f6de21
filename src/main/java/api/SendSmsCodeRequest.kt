/*
 * SMS-code request body; three properties serialize under JSON names that differ from their Kotlin
 * names.
 */
package api

import com.google.gson.annotations.SerializedName

data class SendSmsCodeRequest(
    @SerializedName("mobile") val mobile: String? = null,
    @SerializedName("captchaToken") val captchaCode: String? = null,
    @SerializedName("scene") val kind: Int? = null,
    @SerializedName("verifyToken") val captchaVerifyParam: String? = null,
)
