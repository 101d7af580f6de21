/*
 * Describes one task stage as read by Gson: progress toward a target, a coin reward, completion
 * and sign-in status codes with descriptions, sign-in and reissue flags, and action and jump
 * settings. Every constructor parameter has a default, so Kotlin emits a no-arg constructor that
 * Gson uses, and keys missing from the JSON keep these defaults.
 */
package app.task

import api.NullableLongAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

/**
 * The progress fields default to 0 rather than null, so a stage missing both currentValue and
 * targetValue reads as 0 of 0. stageId and stageReportId are parsed through NullableLongAdapter.
 */
data class AppTaskStageDto(
    @JsonAdapter(NullableLongAdapter::class)
    @SerializedName("stageId")
    val stageId: Long = 0L,
    @JsonAdapter(NullableLongAdapter::class)
    @SerializedName("stageReportId")
    val stageReportId: Long? = null,
    @SerializedName("stageOrder")
    val stageOrder: Int = 0,
    @SerializedName("stageName")
    val stageName: String? = null,
    @SerializedName("targetValue")
    val targetValue: Int = 0,
    @SerializedName("currentValue")
    val currentValue: Int = 0,
    @SerializedName("rewardCoin")
    val rewardCoin: Int? = null,
    @SerializedName("completeStatus")
    val completeStatus: Int? = null,
    @SerializedName("completeStatusDesc")
    val completeStatusDesc: String? = null,
    @SerializedName("signDate")
    val signDate: String? = null,
    @SerializedName("signInStatus")
    val signInStatus: Int? = null,
    @SerializedName("signInStatusDesc")
    val signInStatusDesc: String? = null,
    @SerializedName("canSignIn")
    val canSignIn: Boolean? = null,
    @SerializedName("canReissue")
    val canReissue: Boolean? = null,
    @SerializedName("userAction")
    val userAction: Int? = null,
    @SerializedName("actionType")
    val actionType: Int? = null,
    @SerializedName("jumpType")
    val jumpType: Int? = null,
    @SerializedName("jumpValue")
    val jumpValue: String? = null
)
