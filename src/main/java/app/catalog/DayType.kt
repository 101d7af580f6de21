package app.catalog

/**
 * Complaint types of a work report ([ProductReportRequest.complaintType] is [code]); the report
 * page lists them in this order, three per row.
 */
enum class DayType(val code: Int, val label: String) {
    Porn(1, "色情低俗"),
    Violence(2, "血腥暴力"),
    Politics(3, "政治敏感"),
    Infringement(4, "侵权抄袭"),
    Advertising(5, "广告引流"),
    ContentError(6, "内容错误"),
    Other(7, "其他问题"),
}
