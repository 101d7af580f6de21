/*
 * Holds two task categories and, unlike the coded welfare enums, no codes.
 */
package app.welfare

/** 任务分类：签到类或日常类。 */
enum class WelfareCategory {
    SignIn,
    Daily,
}
