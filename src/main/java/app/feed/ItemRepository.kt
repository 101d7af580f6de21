/*
 * Wraps the profile service's message endpoints in suspend calls through `callForData` and
 * `callForUnit`. Each fetched page passes through `toItem`, which drops malformed records. The
 * unread count is floored at zero, and the mark-read request is skipped for an empty ID list.
 */
package app.feed

import api.ServiceLocator
import api.callForData
import api.callForUnit
import app.message.SystemMessage

/** 系统消息仓储 */
object ItemRepository {

    /**
     * 分页获取消息
     * @return 消息列表与总条数
     */
    suspend fun fetchItems(page: Int, pageSize: Int = 20, messageType: Int? = null, messageSource: Int? = null): Pair<List<SystemMessage>, Long> {
        val data = callForData {
            ServiceLocator.profileService.fetchPage(
                page = page,
                pageSize = pageSize,
                messageType = messageType,
                messageSource = messageSource,
            )
        }
        // Dropped records can make a page shorter than `pageSize` even when more pages remain.
        // `total` is the server's figure and is not reduced by the filtering.
        val items = data.list.mapNotNull { it.toItem() }
        return items to data.total
    }

    /** 未读条数，不小于 0 */
    suspend fun fetchCount(messageType: Int? = null): Long {
        val data = callForData {
            ServiceLocator.profileService.fetchUnreadCount(messageType = messageType)
        }
        // A negative count from the server is reported as 0.
        return data.unreadCount.coerceAtLeast(0)
    }

    /** 清空消息 */
    suspend fun clearItem(messageType: Int? = null) {
        // A null `messageType` is passed through unchanged to the service.
        callForUnit { ServiceLocator.profileService.clearMessages(messageType = messageType) }
    }

    /**
     * 标记已读；列表为空时不发请求
     * @param messageIds 消息ID列表
     * @param messageSource 消息来源
     */
    suspend fun removeItems(messageIds: List<Long>, messageSource: Int?) {
        if (messageIds.isEmpty()) return
        callForUnit {
            ServiceLocator.profileService.markRead(
                UserMessagesReadRequest(messageIds = messageIds, messageSource = messageSource),
            )
        }
    }
}
