/*
 * Describes one task group parsed by Gson: a Long taskMainId, optional display text and type
 * fields, and its sub-tasks. The defaults give Kotlin a no-arg constructor, so a group without
 * subTasks gets an empty list, not null.
 */
package app.task

import api.NullableLongAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

data class AppTaskGroupDto(
    @JsonAdapter(NullableLongAdapter::class)
    @SerializedName("taskMainId") val taskMainId: Long = 0L,
    @SerializedName("title") val title: String? = null,
    @SerializedName("subtitle") val subtitle: String? = null,
    @SerializedName("iconUrl") val iconUrl: String? = null,
    @SerializedName("taskType") val taskType: Int? = null,
    @SerializedName("taskTypeDesc") val taskTypeDesc: String? = null,
    @SerializedName("subTasks") val subTasks: List<AppTaskSubDto> = emptyList()
)
