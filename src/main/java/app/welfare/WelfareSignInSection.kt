package app.welfare

import app.ui.dialog.SignInDay

/**
 * 签到类条状任务区块；仅当 [receiveTarget] 可领时提交 `/task/receive`。
 */
data class WelfareSignInSection(
    val title: String,
    val subtitle: String,
    val actionLabel: String,
    val actionEnabled: Boolean,
    val days: List<SignInDay>,
    val popupActionLabel: String = "立即签到",
    val listRow: WelfareDailyTaskRow? = null,
    val invokeSignInApi: Boolean = false,
    val signInType: Int = SignInType.DAILY.value,
    /** 默认橙描边 */
    val actionStyle: ActionStyle = ActionStyle.OrangeOutline,
    val receiveTarget: WelfareTaskReceiveTarget? = null,
)
