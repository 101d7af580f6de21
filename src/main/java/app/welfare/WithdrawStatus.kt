/*
 * Maps status codes 0 to 5 to entries that each have a default label. from and fromValue do the
 * same lookup, and both return null for an unknown code or for null.
 */
package app.welfare

/** 任务状态（子任务 `taskStatus`、阶段 `completeStatus`），desc 为默认文案。 */
enum class WithdrawStatus(val value: Int, val desc: String) {
    UNFINISHED(0, "未完成"),
    PROCESSING(1, "进行中"),
    WAIT_RECEIVE(2, "待领取"),
    FINISHED(3, "已完成"),
    RECEIVED(4, "已领取"),
    MISSED(5, "已错过");

    companion object {
        fun fromValue(value: Int?): WithdrawStatus? = entries.firstOrNull { it.value == value }

        fun from(value: Int?): WithdrawStatus? = fromValue(value)
    }
}

/** 阶段完成状态与任务状态共用同一组取值。 */
typealias ItemStatus = WithdrawStatus
