package app.welfare

/** 每日任务卡片 */
data class WelfareDailyTaskRow(
    val title: String,
    val subtitle: String,
    val rewardCoin: Int,
    val actionLabel: String,
    val actionStyle: ActionStyle,
    val kind: WelfareTaskKind = WelfareTaskKind.Default,
    val signInDayItems: List<WelfareSignInDayItem> = emptyList(),
    val subTasks: List<WelfareSubTaskChip> = emptyList(),
    val invokeSignInApi: Boolean = false,
    val signInType: Int = SignInType.DAILY.code,
    /** 可领取目标；与 [actionStyle]==[ActionStyle.OrangeFill] 一同决定是否可领取 */
    val receiveTarget: WelfareTaskReceiveTarget? = null,
    /** 点击跳转 */
    val jump: WelfareTaskJump = WelfareTaskJump(),
)
