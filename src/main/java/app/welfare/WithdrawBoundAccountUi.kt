/*
 * UI state of a withdraw account the user has bound.
 */
package app.welfare

/** 已绑定提现账号的展示态 */
data class WithdrawBoundAccountUi(
    val id: Long,
    val accountType: Int,
    val accountTypeDesc: String?,
    val realName: String?,
    val defaultFlag: Int,
    val createTime: String?,
) {
    /**
     * A null, empty or whitespace-only realName shows "已绑定" instead.
     */
    val displayName: String
        get() = realName?.trim()?.ifEmpty { null } ?: "已绑定"
}
