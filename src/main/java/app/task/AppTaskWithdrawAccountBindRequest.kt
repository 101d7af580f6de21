/*
 * Request body carrying an accountType and authCode to bind a withdrawal account.
 */
package app.task

import com.google.gson.annotations.SerializedName

data class AppTaskWithdrawAccountBindRequest(
    @SerializedName("accountType") val accountType: Int,
    @SerializedName("authCode") val authCode: String
)
