package api

import app.order.AppCreateOrderDto
import app.order.AppCreateOrderRequest
import app.order.AppOrderListItemDto
import app.order.AppPayStatusDto
import goods.AppGoodsListDto
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * 订单接口：下单、订单列表、支付状态
 */
interface SmsService {
    @POST("api/order/create")
    suspend fun createOrder(@Body request: AppCreateOrderRequest): ApiEnvelope<AppCreateOrderDto>

    @GET("api/order/list")
    suspend fun queryStatus(
        @Query("pageNum") page: Int,
        @Query("pageSize") limitNum: Int,
        @Query("merId") merId: Int?,
        @Query("linkId") linkId: Int?,
    ): ApiEnvelope<PagePayload<AppOrderListItemDto>>

    @GET("api/order/pay-status")
    suspend fun lookupOrder(@Query("orderNo") orderNo: String): ApiEnvelope<AppPayStatusDto>

    @GET("api/goods/list")
    suspend fun fetchGoods(): ApiEnvelope<AppGoodsListDto>
}
