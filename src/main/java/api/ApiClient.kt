package api

import app.home.AppHomeTabBarBookItem
import app.uninstall.model.AppLanleRixDto
import app.uninstall.model.AppUninstallReportRequest
import app.update.AppVersionConfigDto
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * 应用级接口：首页频道、模块作品列表、版本配置、挽留配置
 */
interface ApiClient {
    /** 首页频道列表（data 为频道对象数组，由调用方逐项解析） */
    @GET("api/home/channels")
    suspend fun fetchChannels(): ApiEnvelope<Any>

    @GET("api/home/module/items")
    suspend fun fetchComicList(
        @Query("moduleId") moduleId: String,
        @Query("pageNum") pageIndex: Int,
        @Query("pageSize") pageSize: Int,
    ): ApiEnvelope<PagePayload<AppHomeTabBarBookItem>>

    @GET("api/app/version")
    suspend fun fetch(): ApiEnvelope<AppVersionConfigDto>

    @GET("api/app/retain-config")
    suspend fun fetchLanleRix(): ApiEnvelope<AppLanleRixDto>

    @POST("api/app/retain-report")
    suspend fun reportLanleRix(@Body request: AppUninstallReportRequest): ApiEnvelope<Any>
}
