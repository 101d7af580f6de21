/*
 * Turns raw agreement HTML into a standalone page: formatContent trims the input and substitutes a
 * placeholder message when it is blank. Otherwise sanitizeHtml applies its regex replacements, and
 * wrapInDocument then adds a viewport and base styles.
 */
package app.agreement

/**
 * HTML 转换：处理图片标签适配和基础安全处理，输出完整 HTML 文档。
 */
object HtmlFormatter {

    /**
     * The replacements run in order over the whole string. Anchor tags are removed but their inner
     * text stays. Each img keeps its own attributes, with a fixed style appended, e.g. <img
     * src="a.png"> becomes <img  src="a.png" style="..." />.
     */
    fun sanitizeHtml(html: String): String {
        return html
            // 移除危险标签
            .replace(Regex("(?i)<script[\\s\\S]*?</script>"), "")
            .replace(Regex("(?i)<iframe[\\s\\S]*?</iframe>"), "")
            .replace(Regex("(?i)<link[\\s\\S]*?>"), "")
            .replace(Regex("(?i)<meta[\\s\\S]*?>"), "")
            // 移除事件处理属性
            .replace(Regex("(?i)on\\w+\\s*=\\s*[\"'][^\"']*[\"']"), "")
            // 处理链接标签：只保留文本
            .replace(Regex("(?i)<a\\b[^>]*>"), "")
            .replace(Regex("(?i)</a>"), "")
            // 适配 img 标签样式
            .replace(Regex("(?i)<img([^>]*?)>")) { m -> "<img ${m.groupValues[1]} style=\"max-width:100%;height:auto;display:block;margin:8px 0;\" />" }
    }

    fun wrapMessage(message: String): String {
        return wrapInDocument(message)
    }

    fun wrapInDocument(content: String): String {
        return """
            <html>
            <head>
                <meta name="viewport" content="width=device-width, initial-scale=1.0, user-scalable=no">
                <style>
                    * { word-break: break-all; box-sizing: border-box; -webkit-user-select: text; user-select: text; }
                    body { margin: 0; padding: 14px; line-height: 1.7; font-size: 16px; color: #333; }
                </style>
            </head>
            <body>
                $content
            </body>
            </html>
        """.trimIndent()
    }

    fun formatContent(content: String?): String {
        // Null and whitespace-only content both end up empty here, so they take the placeholder
        // branch.
        val trimmed = (content?.trim()).orEmpty()
        return if (trimmed.isEmpty()) wrapMessage("暂无内容")
        else wrapInDocument(sanitizeHtml(trimmed))
    }
}
