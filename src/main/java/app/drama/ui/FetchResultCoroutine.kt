/*
 * Fetches the reward list through WelfareApi and returns any thrown exception as a failed Result.
 */
package app.drama.ui

import app.task.AppTaskWalletDto
import app.welfare.WelfareApi
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.fetchResultCoroutine(): Result<AppTaskWalletDto> =
    runCatching {
        WelfareApi.fetchRewardList()
    }
