package app.welfare

/** 每日任务卡片 */
data class WelfareDailyTaskRow(
    val title: String,
    val description: String,
    val coins: Int,
    val actionText: String,
    val actionStyle: ActionStyle,
    val kind: WelfareTaskKind = WelfareTaskKind.Default,
    val signDays: List<WelfareSignInDayItem> = emptyList(),
    val chips: List<WelfareSubTaskChip> = emptyList(),
    val invokeSignInApi: Boolean = false,
    val apiType: Int = SignInType.DAILY.value,
    /** 可领取目标；与 [actionStyle]==[ActionStyle.OrangeFill] 一同决定是否可领取 */
    val receiveTarget: WelfareTaskReceiveTarget? = null,
    /** 点击跳转 */
    val progress: WelfareTaskJump = WelfareTaskJump(),
)
