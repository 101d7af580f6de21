/*
 * Holds one day's coin amount and state for display.
 */
package app.ui.dialog

/** 签到面板中某一天的展示数据 */
data class SignInDay(val coins: Int, val state: SignInItemState) {
    /**
     * Prints under the name SignInDayUi, not SignInDay.
     */
    override fun toString() = "SignInDayUi(coins=$coins, state=$state)"
}
