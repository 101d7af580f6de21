/*
 * Pairs the available withdrawal channels with the stored accounts; each list defaults to empty
 * when its key is absent.
 */
package app.task

import com.google.gson.annotations.SerializedName

data class AppTaskWithdrawAccountsDto(
    @SerializedName("channels") val channels: List<WithdrawChannel> = emptyList(),
    @SerializedName("accounts") val accounts: List<AppTaskWithdrawAccountDto> = emptyList()
)
