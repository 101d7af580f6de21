/*
 * Holds a Gson-parsed ad-watch result in which every field is nullable and defaults to null. Every
 * constructor parameter has a default, so Kotlin emits a no-arg constructor, and Gson builds
 * through it. As a result, keys missing from the JSON stay null instead of becoming zero.
 */
package app.task

import api.NullableLongAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

data class AppTaskAdWatchResultDto(
    @JsonAdapter(NullableLongAdapter::class)
    @SerializedName("relationId") val relationId: Long? = null,
    @SerializedName("rewardCoin") val rewardCoin: Int? = null,
    @SerializedName("targetCount") val targetCount: Int? = null,
    @SerializedName("doneCount") val doneCount: Int? = null,
    @SerializedName("remainCount") val remainCount: Int? = null,
    @JsonAdapter(NullableLongAdapter::class)
    @SerializedName("stageId") val stageId: Long? = null,
    @SerializedName("stageStatus") val stageStatus: Int? = null,
    @SerializedName("stageStatusDesc") val stageStatusDesc: String? = null,
    @SerializedName("nextRewardCoin") val nextRewardCoin: Int? = null
)
