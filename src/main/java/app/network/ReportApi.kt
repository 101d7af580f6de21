package app.network

import api.ApiCalls
import api.ServiceLocator
import app.catalog.DayType
import app.catalog.ProductReportRequest

/** 作品举报提交 */
object ReportApi {
    /**
     * Sends one report; failures arrive as ApiException (see ErrorMapper). No chapter text or
     * screenshots are sent from the report page.
     */
    suspend fun submit(comicId: Long, dayType: DayType, reason: String) {
        val request = ProductReportRequest(
            productId = comicId,
            complaintType = dayType.code,
            description = reason,
            chapterDesc = null,
            screenshotBase64List = null,
        )
        ApiCalls.callForUnit {
            ServiceLocator.instance.comicListService.submitReport(request)
        }
    }
}
