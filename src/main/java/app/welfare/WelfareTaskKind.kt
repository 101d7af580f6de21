/*
 * Holds three card display kinds and no codes.
 */
package app.welfare

/** 任务卡片的展示类型。 */
enum class WelfareTaskKind {
    Default,
    SignIn,
    ReadStage,
}
