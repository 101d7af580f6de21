/*
 * Unlike the other welfare enums it has no fromValue lookup; only value is used.
 */
package app.welfare

/** 签到接口的签到类型（`signInType`）：每日签到或新人签到。 */
enum class SignInType(val value: Int) {
    DAILY(1),
    NEW_USER(2),
}
