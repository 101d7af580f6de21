/*
 * Maps stage codes 0 to 6; fromValue returns null for any other code or for null.
 */
package app.welfare

/** 签到阶段状态（阶段 `signInStatus`）。 */
enum class SignState(val value: Int) {
    FUTURE(0),
    CAN_SIGN(1),
    SIGNED(2),
    WAIT_RECEIVE(3),
    RECEIVED(4),
    EXPIRED(5),
    REISSUABLE(6);

    companion object {
        fun fromValue(value: Int?): SignState? = entries.firstOrNull { it.value == value }
    }
}
