/*
 * Describes one sub-task as a Gson-mapped record: progress as currentValue against targetValue,
 * rewards, status, cycle settings, a jump target, optional stages and a withdrawal link.
 * @SerializedName fixes each JSON key, so renaming a Kotlin property leaves the wire format
 * unchanged. The three Long fields are read and written through NullableLongAdapter.
 */
package app.task

import api.NullableLongAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor that Gson uses, and
 * keys absent from the JSON keep these defaults. For example, a record missing both currentValue
 * and targetValue holds 0 for each, so integer division of one by the other would throw.
 */
data class AppTaskSubDto(
    @JsonAdapter(NullableLongAdapter::class)
    @SerializedName("taskSubId")
    val taskSubId: Long = 0L,
    @JsonAdapter(NullableLongAdapter::class)
    @SerializedName("relationId") val relationId: Long? = null,
    @SerializedName("title") val title: String? = null,
    @SerializedName("subtitle") val subtitle: String? = null,
    @SerializedName("iconUrl") val iconUrl: String? = null,
    @SerializedName("tag") val tag: String? = null,
    @SerializedName("tagTips") val tagTips: String? = null,
    @SerializedName("currentValue") val currentValue: Int = 0,
    @SerializedName("targetValue") val targetValue: Int = 0,
    @SerializedName("rewardCoin") val rewardCoin: Int? = null,
    @SerializedName("rewardExp") val rewardExp: Int? = null,
    @SerializedName("taskStatus") val taskStatus: Int? = null,
    @SerializedName("taskStatusDesc") val taskStatusDesc: String? = null,
    @SerializedName("cycleType") val cycleType: Int? = null,
    @SerializedName("cycleValue") val cycleValue: Int? = null,
    @SerializedName("cycleKey") val cycleKey: String? = null,
    @SerializedName("userAction") val userAction: Int? = null,
    @SerializedName("actionType") val actionType: Int? = null,
    @SerializedName("jumpType") val jumpType: Int? = null,
    @SerializedName("jumpValue") val jumpValue: String? = null,
    @SerializedName("autoGrantFlag") val autoGrantFlag: Int? = null,
    @SerializedName("stageTaskFlag") val stageTaskFlag: Int? = null,
    @SerializedName("stages") val stages: List<AppTaskStageDto>? = null,
    @JsonAdapter(NullableLongAdapter::class)
    @SerializedName("withdrawRuleId") val withdrawRuleId: Long? = null,
    @SerializedName("withdrawAmount") val withdrawAmount: Double? = null
)
