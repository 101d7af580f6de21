/*
 * Carries the action chosen for one withdraw tier: button label, style, jump, receive target and
 * sign-in flags.
 */
package app.welfare

data class WithdrawTierAction(
    val label: String,
    val style: ActionStyle,
    val stageName: String? = null,
    val jump: WelfareTaskJump = WelfareTaskJump(),
    val receiveTarget: WelfareTaskReceiveTarget? = null,
    val invokeSignInApi: Boolean = false,
    val signInType: Int = SignInType.NEW_USER.value,
    val isWithdrawReady: Boolean = false,
)
