/*
 * Fetches version data from the session service, requiring data and mapping errors through the
 * ApiCalls wrapper.
 */
package app.update

import api.ApiCalls
import api.ApiResults
import api.ServiceLocator

/**
 * 版本信息获取器（单例）
 * 
 * 封装获取版本配置的请求逻辑。
 */
object VersionFetcher {
    suspend fun fetchLatestVersion() = ApiCalls.callAndMapErrors {
        ApiResults.requireData(ServiceLocator.getSessionService().fetch())
    }
}
