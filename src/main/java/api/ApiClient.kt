package api

import app.home.AppHomeTabBarBookItem
import app.home.AppHomeTabBarModuleItem
import app.home.ChannelFeedData
import app.home.ChannelFeedModule
import app.network.RetrofitHolder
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

    /** 频道信息流：首页取全部模块；后续页只取 feedModuleId 指定的信息流模块的下一页作品 */
    @GET("api/home/channel/feed")
    suspend fun fetchChannelFeed(
        @Query("channelId") channelId: String,
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int,
        @Query("feedModuleId") feedModuleId: String?,
    ): ApiEnvelope<ChannelFeedData>

    /** 混排频道的模块列表（每个模块带首屏作品与“查看全部”跳转） */
    @GET("api/home/channel/modules")
    suspend fun fetchChannelModules(@Query("channelId") channelId: String): ApiEnvelope<List<AppHomeTabBarModuleItem>>

    /** 更新频道：某个星期几（1 周一 … 7 周日）更新的连载作品，分页 */
    @GET("api/home/updates")
    suspend fun fetchUpdates(
        @Query("weekday") weekday: Int,
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int,
    ): ApiEnvelope<PagePayload<AppHomeTabBarBookItem>>

    companion object {
        private val discovery: DiscoveryApi by lazy { RetrofitHolder.retrofit.create(DiscoveryApi::class.java) }

        /** 发现频道接口 */
        fun discoveryApi(): DiscoveryApi = discovery

        /** 瀑布流频道接口 */
        val feedService: FeedService by lazy { RetrofitHolder.retrofit.create(FeedService::class.java) }
    }
}

/**
 * 发现频道：金刚区 + 作品网格。cursor 为上一页返回的信息流模块 id（第 1 页为空）；refresh 仅在下拉刷新第 1 页时为 true。
 */
interface DiscoveryApi {
    @GET("api/discovery/feed")
    suspend fun fetchDiscoveryFeed(
        @Query("channelId") channelId: String,
        @Query("tabIndex") tabIndex: Int,
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int,
        @Query("feedModuleId") cursor: String,
        @Query("refresh") refresh: Boolean?,
    ): ApiEnvelope<ChannelFeedData>
}

/**
 * 瀑布流频道：list 为本页的信息流模块（作品在模块的 products 里）。title 为上一页返回的信息流模块 id（第 1 页为空）。
 */
interface FeedService {
    @GET("api/feed/waterfall")
    suspend fun getWaterfallFeed(
        @Query("key") key: String,
        @Query("channelId") channelId: Int,
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int,
        @Query("feedModuleId") title: String,
        @Query("refresh") refresh: Boolean?,
    ): ApiEnvelope<PagePayload<ChannelFeedModule>>
}
