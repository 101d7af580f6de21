/*
 * Holds a sign-in card button's label, enabled state, style and handling.
 */
package app.welfare

data class SignInCardAction(
    val label: String,
    val isEnabled: Boolean,
    val invokeSignInApi: Boolean,
    val receiveTarget: WelfareTaskReceiveTarget?,
    val actionStyle: ActionStyle,
)
