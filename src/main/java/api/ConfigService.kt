package api

import app.payment.PayMethod
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * 支付渠道配置接口
 */
interface ConfigService {
    @GET("api/pay/channels")
    suspend fun fetchChannels(@Query("channelType") channelType: Int): ApiEnvelope<List<PayMethod>>
}
