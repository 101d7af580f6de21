/*
 * Holds one welfare sub-task chip's label, optional coin amount and state, plus optional sign-in
 * and receive settings.
 */
package app.welfare

data class WelfareSubTaskChip(
    val label: String,
    val coin: Int?,
    val kind: ChipState,
    /** 是否调用签到接口 */
    val invokeSignInApi: Boolean = false,
    /** 签到类型，默认每日签到 */
    val signInType: Int = SignInType.DAILY.value,
    /** 非空则表示对应的「领取」目标 */
    val receiveTarget: WelfareTaskReceiveTarget? = null
)
