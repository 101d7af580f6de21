/*
 * Loads the goods list from ServiceLocator.smsService.fetchGoods and returns the data that
 * ApiCalls.callForData takes out of the response.
 */
package app.session

import api.ApiCalls
import api.ServiceLocator
import goods.AppGoodsListDto

/**
 * 会员档位：商品列表与充值说明（rechargeDesc）
 */
object SessionRepository {
    suspend fun loadSession(): AppGoodsListDto = ApiCalls.callForData {
        ServiceLocator.smsService.fetchGoods()
    }
}
