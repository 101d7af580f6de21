package api

import app.task.AppTaskAdWatchRequest
import app.task.AppTaskAdWatchResultDto
import app.task.AppTaskBalanceRequest
import app.task.AppTaskCashLedgerItemDto
import app.task.AppTaskCoinLedgerItemDto
import app.task.AppTaskItemDetailRequest
import app.task.AppTaskListDto
import app.task.AppTaskReceiveRequest
import app.task.AppTaskReceiveResultDto
import app.task.AppTaskWalletDto
import app.task.AppTaskWithdrawAccountBindRequest
import app.task.AppTaskWithdrawAccountsDto
import app.task.WithdrawApplyResult
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * 福利任务接口：钱包、任务、签到、领奖、广告任务、提现、流水
 */
interface MediaService {
    /** 提现申请 */
    @POST("api/task/withdraw/apply")
    suspend fun queryBalance(@Body request: AppTaskBalanceRequest): ApiEnvelope<WithdrawApplyResult>

    /** 绑定提现账号 */
    @POST("api/task/withdraw/account/bind")
    suspend fun bindWithdrawAccount(@Body request: AppTaskWithdrawAccountBindRequest): ApiEnvelope<AppTaskWithdrawAccountsDto>

    /** 现金流水 */
    @GET("api/task/ledger/cash")
    suspend fun queryRangedList(
        @Query("pageNum") page: Int,
        @Query("pageSize") pageSize: Int,
    ): ApiEnvelope<PagePayload<AppTaskCashLedgerItemDto>>

    /** 金币流水 */
    @GET("api/task/ledger/coin")
    suspend fun queryRangedSummary(
        @Query("pageNum") page: Int,
        @Query("pageSize") pageSize: Int,
    ): ApiEnvelope<PagePayload<AppTaskCoinLedgerItemDto>>

    @GET("api/task/wallet")
    suspend fun fetchCenterOverview(): ApiEnvelope<AppTaskWalletDto>

    @GET("api/task/wallet")
    suspend fun fetchRewardList(): ApiEnvelope<AppTaskWalletDto>

    /** 提现渠道与已绑定账号 */
    @GET("api/task/withdraw/accounts")
    suspend fun fetchUserInfo(): ApiEnvelope<AppTaskWithdrawAccountsDto>

    /** 任务列表（含钱包） */
    @GET("api/task/list")
    suspend fun fetchConfig(): ApiEnvelope<AppTaskListDto>

    @POST("api/task/receive")
    suspend fun claimReward(@Body request: AppTaskReceiveRequest): ApiEnvelope<AppTaskReceiveResultDto>

    /** 广告任务观看上报 */
    @POST("api/task/ad-watch")
    suspend fun submitQuery(@Body request: AppTaskAdWatchRequest): ApiEnvelope<AppTaskAdWatchResultDto>

    /** 签到 */
    @POST("api/task/sign-in")
    suspend fun fetchItemDetail(@Body request: AppTaskItemDetailRequest): ApiEnvelope<List<AppTaskReceiveResultDto>>
}
