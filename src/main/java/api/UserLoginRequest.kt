/*
 * Gson body for the login call, in which loginType selects which credential fields matter. The
 * companion factories fill only the fields for types 1 to 4 and leave the rest null.
 */
package api

import com.google.gson.annotations.SerializedName

/**
 * 用户登录参数对象
 */
data class UserLoginRequest(
    @SerializedName("loginType")
    val loginType: Int,
    @SerializedName("mobile")
    val mobile: String? = null,
    @SerializedName("smsCode")
    val smsCode: String? = null,
    @SerializedName("authToken")
    val authToken: String? = null,
    @SerializedName("accessToken")
    val accessToken: String? = null,
    @SerializedName("authCode")
    val authCode: String? = null,
    @SerializedName("agreementAccepted")
    val agreementAccepted: Boolean = true
) {
    /**
     * Each factory takes agreementAccepted explicitly rather than relying on the constructor
     * default of true.
     */
    companion object {
        /**
         * 登录类型 2：携带 authToken 与 operatorAccessToken。
         */
        fun ofOneClickLogin(authToken: String, operatorAccessToken: String, agreementAccepted: Boolean): UserLoginRequest {
            // Type 2 puts the operator token into the accessToken field, the same JSON key that
            // type 4 uses.
            return UserLoginRequest(
                loginType = 2,
                authToken = authToken,
                accessToken = operatorAccessToken,
                agreementAccepted = agreementAccepted
            )
        }

        /**
         * 登录类型 4：携带 accessToken。
         */
        fun ofAccessToken(accessToken: String, agreementAccepted: Boolean): UserLoginRequest {
            return UserLoginRequest(
                loginType = 4,
                accessToken = accessToken,
                agreementAccepted = agreementAccepted
            )
        }

        /**
         * 短信验证码登录：携带手机号和验证码。
         */
        fun ofMobileSms(mobile: String, smsCode: String, agreementAccepted: Boolean): UserLoginRequest {
            // Type 1 sends only mobile and smsCode; authToken, accessToken and authCode stay null.
            return UserLoginRequest(
                loginType = 1,
                mobile = mobile,
                smsCode = smsCode,
                agreementAccepted = agreementAccepted
            )
        }

        /**
         * 授权码登录：携带 authCode（loginType=3）。
         */
        fun ofAuthCode(authCode: String, agreementAccepted: Boolean): UserLoginRequest {
            // Type 3 carries only authCode, so ofAuthCode("x", false) yields loginType 3, authCode
            // "x" and agreementAccepted false.
            return UserLoginRequest(
                loginType = 3,
                authCode = authCode,
                agreementAccepted = agreementAccepted
            )
        }
    }
}
