package app.welfare

/**
 * The user action a welfare task asks for (task "userAction" code). DeepLinkRouter.navigateByAction
 * turns it into a jump.
 */
enum class ActionType(val value: Int) {
    LOGIN(1),
    BIND(2),
    READ(3),
    FAVORITE(4),
    COMMENT(5),
    RATING(6),
    MONTHLY_TICKET(7),
    DRAMA_WATCH(8),
    RECHARGE(9),
    WITHDRAW(10),
    SHARE(11),
    PROMOTION(12),
    SIGN_IN(13),
    AD(14);

    companion object {
        fun fromValue(value: Int?): ActionType? = entries.firstOrNull { it.value == value }
    }
}
