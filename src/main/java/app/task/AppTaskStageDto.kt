package app.task

import api.NullableLongAdapter
import q7.b_2
import q7.c_2

/**
 * Left unset, stageId, stageOrder, targetValue and currentValue are zero rather than null, so a
 * missing value reads as a real zero. Dividing currentValue by targetValue therefore needs a zero
 * check first.
 */
data class AppTaskStageDto(
    @b_2(NullableLongAdapter::class)
    @c_2("stageId")
    val stageId: Long = 0L,
    @b_2(NullableLongAdapter::class)
    @c_2("stageReportId")
    val stageReportId: Long? = null,
    @c_2("stageOrder")
    val stageOrder: Int = 0,
    @c_2("stageName")
    val stageName: String? = null,
    @c_2("targetValue")
    val targetValue: Int = 0,
    @c_2("currentValue")
    val currentValue: Int = 0,
    @c_2("rewardCoin")
    val rewardCoin: Int? = null,
    @c_2("completeStatus")
    val completeStatus: Int? = null,
    @c_2("completeStatusDesc")
    val completeStatusDesc: String? = null,
    @c_2("signDate")
    val signDate: String? = null,
    @c_2("signInStatus")
    val signInStatus: Int? = null,
    @c_2("signInStatusDesc")
    val signInStatusDesc: String? = null,
    @c_2("canSignIn")
    val canSignIn: Boolean? = null,
    @c_2("canReissue")
    val canReissue: Boolean? = null,
    @c_2("userAction")
    val userAction: Int? = null,
    @c_2("actionType")
    val actionType: Int? = null,
    @c_2("jumpType")
    val jumpType: Int? = null,
    @c_2("jumpValue")
    val jumpValue: String? = null
)
