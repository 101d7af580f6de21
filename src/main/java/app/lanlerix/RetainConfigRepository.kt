/*
 * Wraps the session service calls for the retain config. Failures of every call are caught: the
 * fetch turns into null, and the reports are dropped. Reports use actionType 1 for the default
 * request and 2 for a shortcut report.
 */
package app.lanlerix

import api.ApiCalls
import api.ApiResults
import api.ServiceLocator
import app.uninstall.model.AppUninstallReportRequest
import app.uninstall.model.AppLanleRixDto

object RetainConfigRepository {

    suspend fun fetchRetainConfig(): AppLanleRixDto? =
        runCatching {
            // Any exception from the mapped call or from requireData ends as null, so callers
            // never see a throw.
            ApiCalls.callAndMapErrors {
                ApiResults.requireData(
                    ServiceLocator.sessionService.fetchLanleRix(),
                )
            }
        }.getOrNull()

    private suspend fun postRequest(request: AppUninstallReportRequest) {
        runCatching {
            // The outcome is discarded, so callers cannot tell whether the report reached the
            // server.
            ApiCalls.callForUnit {
                ServiceLocator.sessionService.reportLanleRix(request)
            }
        }
    }

    suspend fun sendDefaultRequest() =
        postRequest(AppUninstallReportRequest(actionType = 1))

    suspend fun sendRetainReport(
        configId: Long?,
        shortcutCode: String?,
        shortcutType: Int,
        productId: Long?,
        goodsProductId: Long?,
    ) {
        // A blank code such as "  " becomes null. The report is skipped only when both configId
        // and code are absent.
        val code = shortcutCode?.trim()?.takeIf { it.isNotEmpty() }
        if (configId == null && code == null) return
        postRequest(
            AppUninstallReportRequest(
                actionType = 2,
                configId = configId,
                shortcutCode = code,
                shortcutType = shortcutType,
                productId = productId,
                goodsProductId = goodsProductId,
            ),
        )
    }
}
