/*
 * Carries no numeric codes, unlike SignState, which has them.
 */
package app.ui.dialog

/** 签到面板中某一天的状态：已签、今天（可签/待领）、未到、已过期 */
enum class SignInItemState {
    Signed,
    Current,
    Future,
    Expired,
}
