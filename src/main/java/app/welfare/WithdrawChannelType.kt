/*
 * Only code 1 exists, so fromAccountType returns null for every other accountType and for null.
 */
package app.welfare

/** 提现渠道（账号 `accountType`）。 */
enum class WithdrawChannelType(val code: Int, val label: String) {
    ALIPAY(1, "支付宝");

    companion object {
        fun fromAccountType(accountType: Int?): WithdrawChannelType? = entries.firstOrNull { it.code == accountType }
    }
}
