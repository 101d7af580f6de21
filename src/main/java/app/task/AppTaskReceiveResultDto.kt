package app.task

import api.NullableLongAdapter
import q7.b_2
import q7.c_2

/**
 * Every property is nullable and defaults to null, so callers must handle an absent value for
 * each. adTrigger is typed Any?, so its shape is never checked here.
 */
data class AppTaskReceiveResultDto(
    @b_2(NullableLongAdapter::class)
    @c_2("relationId")
    val relationId: Long? = null,
    @b_2(NullableLongAdapter::class)
    @c_2("taskSubId")
    val taskSubId: Long? = null,
    @c_2("rewardCoin")
    val rewardCoin: Int? = null,
    @c_2("rewardExp")
    val rewardExp: Int? = null,
    @b_2(NullableLongAdapter::class)
    @c_2("coinBalance")
    val coinBalance: Long? = null,
    @c_2("taskStatus")
    val taskStatus: Int? = null,
    @c_2("taskStatusDesc")
    val taskStatusDesc: String? = null,
    @b_2(NullableLongAdapter::class)
    @c_2("stageReportId")
    val stageReportId: Long? = null,
    @c_2("stageStatus")
    val stageStatus: Int? = null,
    @c_2("stageStatusDesc")
    val stageStatusDesc: String? = null,
    @c_2("adTrigger")
    val adTrigger: Any? = null
)
