/*
 * Identifies what a claim targets and builds the receive request from it.
 */
package app.welfare

import app.task.AppTaskReceiveRequest

/**
 * 提交 `/task/receive` 的领取目标：`userStageReportId` / `userTaskRelationId` / `taskSubId` + `cycleValue`。
 */
data class WelfareTaskReceiveTarget(
    val relationId: Long? = null,
    val taskSubId: Long? = null,
    val cycleKey: String? = null,
    val stageReportId: Long? = null,
) {
    /**
     * A stage report id or relation id alone is enough, but taskSubId also needs a non-blank
     * cycleKey. For example, taskSubId=5 with cycleKey " " is not receivable.
     */
    fun isReceivable(): Boolean =
        stageReportId != null || relationId != null || (taskSubId != null && !cycleKey.isNullOrBlank())

    /** 空白的 [cycleKey] 按 null 提交。 */
    fun toRequest(): AppTaskReceiveRequest =
        AppTaskReceiveRequest(
            stageReportId = stageReportId,
            relationId = relationId,
            taskSubId = taskSubId,
            cycleKey = cycleKey?.trim()?.ifEmpty { null },
        )
}
