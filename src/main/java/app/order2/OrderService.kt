/*
 * Stateless wrapper over three order endpoints on ServiceLocator.smsService: creating an order,
 * paging the order list, and looking up one order. Each method passes its request as a block to
 * ApiCalls.callForData and returns that call's result, so any failure raised there reaches the
 * caller unchanged.
 */
package app.order2

import api.ApiCalls
import api.ServiceLocator
import app.order.AppCreateOrderDto
import app.order.AppCreateOrderRequest
import app.order.AppOrderListItemDto
import app.order.AppPayStatusDto

object OrderService {

    /**
     * Copies every argument into one AppCreateOrderRequest; the optional fields stay null unless
     * the caller sets them.
     */
    suspend fun submitOrder(
        productId: Long,
        payChannel: Int,
        payScene: Int,
        payWay: String,
        payerOpenid: String? = null,
        clientRequestNo: String? = null,
        sourceProductId: Long? = null,
        payType: String? = null,
    ): AppCreateOrderDto =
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
                    payType = payType,
                )
            )
        }

    /**
     * Pages the order list, 15 rows per page by default; merId and linkId stay null unless given.
     */
    suspend fun queryStatus(
        page: Int,
        limitNum: Int = 15,
        merId: Int? = null,
        linkId: Int? = null,
    ): Pair<List<AppOrderListItemDto>, Long> {
        val data =
            ApiCalls.callForData {
                ServiceLocator.smsService.queryStatus(
                    page = page,
                    limitNum = limitNum,
                    merId = merId,
                    linkId = linkId,
                )
            }
        // The page's items and the total count come back together as one Pair, list first.
        return data.list to data.total
    }

    suspend fun lookupOrder(orderNo: String): AppPayStatusDto {
        // The trimmed value is both checked and sent, so surrounding whitespace never reaches the
        // server.
        val trimmed = orderNo.trim()
        // Input such as "   " is rejected here, before any network call is made.
        if (trimmed.isEmpty()) {
            throw IllegalArgumentException("订单号无效")
        }

        return ApiCalls.callForData {
            ServiceLocator.smsService.lookupOrder(orderNo = trimmed)
        }
    }
}
