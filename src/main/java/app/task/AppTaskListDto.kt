/*
 * Top-level task list response: an optional wallet plus the task groups, which default to an empty
 * list.
 */
package app.task

import com.google.gson.annotations.SerializedName

data class AppTaskListDto(
    @SerializedName("wallet") val wallet: AppTaskWalletDto? = null,
    @SerializedName("taskGroups") val taskGroups: List<AppTaskGroupDto> = emptyList()
)
