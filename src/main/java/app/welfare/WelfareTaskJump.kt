package app.welfare

/**
 * Every field defaults to null. The no-argument form is the default jump in WithdrawTierOption.
 */
data class WelfareTaskJump(
    val jumpType: Int? = null,
    val jumpValue: String? = null,
    val userAction: Int? = null,
    val actionType: Int? = null,
    val relationId: Long? = null,
) {
    /** A jump value or a user action gives the jump somewhere to go. */
    fun hasTarget(): Boolean = !jumpValue.isNullOrBlank() || userAction != null
}
