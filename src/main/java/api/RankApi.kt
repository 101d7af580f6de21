package api

import app.rankings.RankBoardItemDto
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * 榜单接口
 */
interface RankApi {
    @GET("api/rank/list")
    suspend fun loadPage(
        @Query("theme") theme: String,
        @Query("tab") tab: String,
        @Query("pageNum") page: Int,
        @Query("pageSize") size: Int,
    ): ApiEnvelope<PagePayload<RankBoardItemDto>>
}
