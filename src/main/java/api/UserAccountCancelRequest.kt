/*
 * Account-cancellation request body that carries only the SMS code field.
 */
package api

import com.google.gson.annotations.SerializedName

data class UserAccountCancelRequest(
    /** 短信验证码，对应接口 `smscode` */
    @SerializedName("smscode") val code: String? = null,
)
