/*
 * Describes one withdraw amount option: its texts, the rule and task ids it links to, how its
 * action is labelled and styled, where it jumps, which sign-in type it uses and whether withdrawal
 * is ready.
 */
package app.welfare

data class WithdrawTierOption(
    val amountText: String,
    val withdrawAmount: Double = 0.0,
    val subtitle: String?,
    val badge: String?,
    val title: String = "",
    val withdrawRuleId: Long? = null,
    val relationId: Long? = null,
    val taskSubId: Long? = null,
    val taskStatus: Int? = null,
    val actionLabel: String = "立即提现",
    val actionStyle: ActionStyle = ActionStyle.OrangeFill,
    val jump: WelfareTaskJump = WelfareTaskJump(),
    val receiveTarget: WelfareTaskReceiveTarget? = null,
    val invokeSignInApi: Boolean = false,
    val signInType: Int = SignInType.NEW_USER.value,
    val isWithdrawReady: Boolean = false,
)
