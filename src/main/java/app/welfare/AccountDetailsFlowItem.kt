/*
 * Immutable row for the account-details list, holding pre-formatted display strings.
 */
package app.welfare

data class AccountDetailsFlowItem(
    val id: String,
    val title: String,
    val date: String,
    val amountText: String,
    val alipayNickname: String? = null
)
