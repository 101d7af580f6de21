/*
 * Returns a fixed list of two SystemMessage samples built in code.
 */
package app.message

/** 系统消息页的预览数据（仅 Compose 预览使用，不请求网络） */
object SystemMessageRepository {

    /**
     * Only the second sample is marked read and carries a jump type and target, so a preview shows
     * both read states and a jump message.
     */
    fun previewMessages(): List<SystemMessage> = listOf(
        SystemMessage(
            id = "1",
            messageId = 1L,
            title = "欢迎使用",
            content = "感谢您的使用，祝您阅读愉快。",
            publishDate = "2024-01-01",
        ),
        SystemMessage(
            id = "2",
            messageId = 2L,
            read = true,
            title = "活动通知",
            content = "新人福利已发放，快去看看吧。",
            publishDate = "2024-01-02",
            jumpType = "活动",
            jumpTarget = "welfare",
        ),
    )
}
