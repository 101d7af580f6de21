/*
 * Carries a result payload read by Gson: reward coin and experience, a coin balance, and task and
 * stage status codes with their text descriptions. Every field is nullable with a null default, so
 * a key missing from the JSON leaves its field null.
 */
package app.task

import api.NullableLongAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

/**
 * The Long fields are read through NullableLongAdapter rather than Gson's default number handling.
 * adTrigger is typed Any?, so Gson fills it with generic maps, lists, strings, numbers or
 * booleans.
 */
data class AppTaskReceiveResultDto(
    @JsonAdapter(NullableLongAdapter::class)
    @SerializedName("relationId")
    val relationId: Long? = null,
    @JsonAdapter(NullableLongAdapter::class)
    @SerializedName("taskSubId")
    val taskSubId: Long? = null,
    @SerializedName("rewardCoin")
    val rewardCoin: Int? = null,
    @SerializedName("rewardExp")
    val rewardExp: Int? = null,
    @JsonAdapter(NullableLongAdapter::class)
    @SerializedName("coinBalance")
    val coinBalance: Long? = null,
    @SerializedName("taskStatus")
    val taskStatus: Int? = null,
    @SerializedName("taskStatusDesc")
    val taskStatusDesc: String? = null,
    @JsonAdapter(NullableLongAdapter::class)
    @SerializedName("stageReportId")
    val stageReportId: Long? = null,
    @SerializedName("stageStatus")
    val stageStatus: Int? = null,
    @SerializedName("stageStatusDesc")
    val stageStatusDesc: String? = null,
    @SerializedName("adTrigger")
    val adTrigger: Any? = null
)
