package app.welfare

/** 子任务类型判定。 */
object TaskKindRules {
    /** `stageTaskFlag` 为 1 表示分阶段任务。 */
    fun isStageTask(stageTaskFlag: Int?): Boolean = stageTaskFlag == 1
}
