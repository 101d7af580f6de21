/*
 * Carries no codes; each entry names one of three button looks.
 */
package app.welfare

/** 任务按钮样式：橙色实心（可领取/可提现）、橙色描边（去完成）、灰色（已完成/不可点）。 */
enum class ActionStyle {
    OrangeFill,
    OrangeOutline,
    GreyDone,
}
