package app.ui.dialog

/** 签到面板中某一天的状态。 */
enum class SignInItemState {
    Signed,
    Current,
    Future,
    Expired,
}
