/*
 * Fetches the task-list config through WelfareApi and returns any thrown exception as a failed
 * Result.
 */
package app.drama.ui

import app.task.AppTaskListDto
import app.welfare.WelfareApi
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.fetchInfoCoroutine(): Result<AppTaskListDto> =
    runCatching {
        WelfareApi.fetchConfig()
    }
