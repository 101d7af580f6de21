/*
 * Fetches agreement content for a trimmed code from the account service, wrapped in callForData.
 */
package app.agreement

import api.ServiceLocator
import api.callForData

/**
 * 协议/政策内容加载
 */
object AgreementLoader {

    /**
     * 按协议代码加载内容
     */
    suspend fun loadContent(code: String): AgreementDetail = callForData {
        ServiceLocator.accountService.fetchContent(code.trim())
    }
}
