/*
 * Holds the fields of a withdrawal application result, filled from JSON by Gson using the keys in
 * @SerializedName. Every field is nullable with a null default, so keys missing from the payload
 * leave their properties null.
 */
package app.task

import com.google.gson.annotations.SerializedName

/**
 * 提现申请结果
 */
data class WithdrawApplyResult(
    @SerializedName("withdrawNo")
    val withdrawNo: String? = null,
    @SerializedName("withdrawAmount")
    val withdrawAmount: Double? = null,
    @SerializedName("withdrawStatus")
    val withdrawStatus: Int? = null,
    @SerializedName("withdrawStatusDesc")
    val withdrawStatusDesc: String? = null,
    @SerializedName("auditType")
    val auditType: Int? = null,
    @SerializedName("applyTime")
    val applyTime: String? = null
) {
    /**
     * Replaces the generated data-class text with a differently named label; string concatenation
     * prints null fields as the word null.
     */
    override fun toString(): String =
        "AppTaskWithdrawApplyResultDto(withdrawNo=" + withdrawNo + ", withdrawAmount=" + withdrawAmount +
            ", withdrawStatus=" + withdrawStatus + ", withdrawStatusDesc=" + withdrawStatusDesc +
            ", auditType=" + auditType + ", applyTime=" + applyTime + ")"
}
