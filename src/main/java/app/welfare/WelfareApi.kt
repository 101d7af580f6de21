/*
 * Exposes the welfare center's network calls as suspend functions on a singleton. Each one builds
 * its request, calls the matching method on ServiceLocator.instance.mediaService inside
 * ApiCalls.callForData, and returns that result, sometimes reshaped. Ledger queries reduce their
 * response to a pair of list and total. Reward claims are checked for receivability before any
 * request is sent, and ad-watch submissions drop blank session ids.
 */
package app.welfare

import api.ApiCalls
import api.ServiceLocator
import app.task.AppTaskAdWatchRequest
import app.task.AppTaskAdWatchResultDto
import app.task.AppTaskBalanceRequest
import app.task.AppTaskCashLedgerItemDto
import app.task.AppTaskCoinLedgerItemDto
import app.task.AppTaskItemDetailRequest
import app.task.AppTaskListDto
import app.task.AppTaskReceiveResultDto
import app.task.AppTaskWalletDto
import app.task.AppTaskWithdrawAccountBindRequest
import app.task.AppTaskWithdrawAccountsDto
import app.task.WithdrawApplyResult

/**
 * Holds no state; every call looks up the service through ServiceLocator.instance when it runs.
 */
object WelfareApi {

    suspend fun queryBalance(userId: Long): WithdrawApplyResult =
        ApiCalls.callForData {
            ServiceLocator.instance.mediaService.queryBalance(AppTaskBalanceRequest(userId))
        }

    /**
     * The auth code is trimmed and the channel is always WithdrawChannelType.ALIPAY.
     */
    suspend fun bindAlipay(userName: String, authCode: String): AppTaskWithdrawAccountsDto =
        bindWithdrawAccount(AppTaskWithdrawAccountBindRequest(WithdrawChannelType.ALIPAY.code, authCode.trim()))

    /**
     * bindAlipay also goes through here, so any request passed in is sent unchanged.
     */
    suspend fun bindWithdrawAccount(request: AppTaskWithdrawAccountBindRequest): AppTaskWithdrawAccountsDto =
        ApiCalls.callForData {
            ServiceLocator.instance.mediaService.bindWithdrawAccount(request)
        }

    /**
     * Returns the page's list paired with its total, so callers can destructure as (items, total);
     * startTime and endTime are passed through without checks.
     */
    suspend fun queryRangedList(startTime: Int, endTime: Int): Pair<List<AppTaskCashLedgerItemDto>, Long> =
        ApiCalls.callForData {
            ServiceLocator.instance.mediaService.queryRangedList(startTime, endTime)
        }.let { it.list to it.total }

    /**
     * Same reshaping as queryRangedList, but for coin ledger items.
     */
    suspend fun queryRangedSummary(startTime: Int, endTime: Int): Pair<List<AppTaskCoinLedgerItemDto>, Long> =
        ApiCalls.callForData {
            ServiceLocator.instance.mediaService.queryRangedSummary(startTime, endTime)
        }.let { it.list to it.total }

    suspend fun fetchCenterOverview(): AppTaskWalletDto =
        ApiCalls.callForData {
            ServiceLocator.instance.mediaService.fetchCenterOverview()
        }

    suspend fun fetchRewardList(): AppTaskWalletDto =
        ApiCalls.callForData {
            ServiceLocator.instance.mediaService.fetchRewardList()
        }

    suspend fun fetchUserInfo(): AppTaskWithdrawAccountsDto =
        ApiCalls.callForData {
            ServiceLocator.instance.mediaService.fetchUserInfo()
        }

    suspend fun fetchConfig(): AppTaskListDto =
        ApiCalls.callForData {
            ServiceLocator.instance.mediaService.fetchConfig()
        }

    suspend fun claimReward(
        reward: WelfareTaskReceiveTarget,
    ): AppTaskReceiveResultDto {
        // Throws IllegalArgumentException before any network call when the target is not
        // receivable, so such targets never reach the server.
        require(reward.isReceivable()) { "领取参数无效" }
        return ApiCalls.callForData {
            ServiceLocator.instance.mediaService.claimReward(reward.toRequest())
        }
    }

    suspend fun submitQuery(
        relationId: Long,
        rewardId: Int? = null,
        sessionId: String? = null,
    ): AppTaskAdWatchResultDto = ApiCalls.callForData {
        // A null, empty or whitespace-only sessionId is sent as null; for example " abc " becomes
        // "abc" and "  " becomes null.
        ServiceLocator.instance.mediaService.submitQuery(
            AppTaskAdWatchRequest(relationId, sessionId?.trim()?.takeIf { it.isNotEmpty() }, rewardId)
        )
    }

    suspend fun fetchItemDetail(itemId: Int): List<AppTaskReceiveResultDto> =
        ApiCalls.callForData {
            ServiceLocator.instance.mediaService.fetchItemDetail(AppTaskItemDetailRequest(itemId))
        }
}
