/*
 * Carries no server codes; its entries are named states only.
 */
package app.welfare

/** 阶段/签到日小标签的状态。 */
enum class ChipState {
    Active,
    Claimed,
    Future,
}
