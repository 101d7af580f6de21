/*
 * One sign-in day's coins and state, plus the flags WelfareStatus uses to decide claimability.
 */
package app.welfare

import app.ui.dialog.SignInItemState

data class WelfareSignInDayItem(
    val coins: Int,
    val state: SignInItemState,
    val invokeSignInApi: Boolean = false,
    val signInType: Int = SignInType.DAILY.value,
    val receiveTarget: WelfareTaskReceiveTarget? = null,
)
