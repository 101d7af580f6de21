package app.order2

import api.ApiCalls
import api.ServiceLocator
import app.order.AppCreateOrderRequest

object OrderService {

    suspend fun submitOrder(
        productId: Long,
        payChannel: Int,
        payScene: Int,
        payWay: String,
        payerOpenid: String,
        clientRequestNo: String? = null,
        sourceProductId: String? = null,
        extraId: Long? = null,
    ): Any =
        ApiCalls.callForData {
            ServiceLocator.smsService.createOrder(
                AppCreateOrderRequest(
                    productId = productId,
                    payChannel = payChannel,
                    payScene = payScene,
                    clientRequestNo = clientRequestNo,
                    payWay = payWay,
                    payerOpenid = payerOpenid,
                    sourceProductId = sourceProductId,
                    extraId = extraId,
                )
            )
        }

    suspend fun queryStatus(
        page: Int,
        limitNum: Int = 15,
        merId: Int? = null,
        linkId: Int? = null,
    ): Pair<Any, Int> {
        val data =
            ApiCalls.callForData {
                ServiceLocator.smsService.queryStatus(
                    page = page,
                    limitNum = limitNum,
                    merId = merId,
                    linkId = linkId,
                )
            }
        return data.list to data.total
    }

    suspend fun lookupOrder(orderNo: String): Any {
        val trimmed = orderNo.trim()
        if (trimmed.isEmpty()) {
            throw IllegalArgumentException("订单号无效")
        }

        return ApiCalls.callForData {
            ServiceLocator.smsService.lookupOrder(orderNo = trimmed)
        }
    }
}
