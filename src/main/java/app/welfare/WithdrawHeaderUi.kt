/*
 * Groups the withdraw header texts with a numeric cash balance that defaults to zero.
 */
package app.welfare

data class WithdrawHeaderUi(
    val coinBalanceText: String,
    val cashBalanceText: String,
    val cashBalance: Double = 0.0,
    val exchangeRateHintText: String = prefixCashHint(null)
)
