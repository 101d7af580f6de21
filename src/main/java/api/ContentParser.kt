package api

import app.agreement.AgreementDetail
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * 协议/政策内容接口
 */
interface ContentParser {
    @GET("api/agreement/detail")
    suspend fun fetchContent(@Query("code") code: String): ApiEnvelope<AgreementDetail>
}
