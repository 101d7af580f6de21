/*
 * Maps group codes 1 to 3; fromValue returns null for any other code or for null.
 */
package app.welfare

/** 任务分组类型（分组 `taskType`），desc 为分组默认标题。 */
enum class TaskGroupType(val value: Int, val desc: String) {
    SIGN_IN(1, "每日签到"),
    NEW_USER(2, "新人任务"),
    WITHDRAW(3, "提现任务");

    companion object {
        fun fromValue(value: Int?): TaskGroupType? = entries.firstOrNull { it.value == value }
    }
}
