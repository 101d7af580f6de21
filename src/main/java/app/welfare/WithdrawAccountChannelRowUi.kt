/*
 * Display row for one withdraw channel, with its bound account if there is one.
 */
package app.welfare

/**
 * 按通道配置与已绑定账号合并后的展示行。
 */
data class WithdrawAccountChannelRowUi(
    val accountType: Int,
    val channelLabel: String,
    val appId: String? = null,
    val redirectUri: String? = null,
    val boundAccount: WithdrawBoundAccountUi? = null,
) {
    val hasBoundAccount: Boolean get() = boundAccount != null
}
