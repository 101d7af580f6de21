/*
 * Decides whether a flow record's userAction code is a reward type; codes that FlowType.fromCode
 * maps to null count as not reward.
 */
package app.welfare

internal fun FlowRecord.isRewardType(): Boolean = when (FlowType.fromCode(userAction)) {
    FlowType.LOGIN,
    FlowType.BIND,
    FlowType.RECHARGE,
    FlowType.READ,
    FlowType.DRAMA_WATCH,
    FlowType.FAVORITE,
    FlowType.COMMENT,
    FlowType.RATING,
    FlowType.MONTHLY_TICKET,
    FlowType.AD -> true
    FlowType.SIGN_IN,
    FlowType.SHARE,
    FlowType.PROMOTION,
    FlowType.WITHDRAW,
    null -> false
}
