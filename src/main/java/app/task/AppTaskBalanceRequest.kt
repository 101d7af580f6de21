package app.task

import com.google.gson.annotations.SerializedName

/**
 * 提现申请：选中的提现档位任务 ID
 */
data class AppTaskBalanceRequest(
    @SerializedName("withdrawTaskId") val withdrawTaskId: Long
)
