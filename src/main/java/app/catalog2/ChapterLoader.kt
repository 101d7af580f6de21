/*
 * Fetches a chapter by id through the device service and returns the Boolean that
 * ApiCalls.callForData produces for that call.
 */
package app.catalog2

import api.ApiCalls
import api.ServiceLocator
import app.catalog.ChapterRequest

/**
 * 从远端直接拉取章节阅读数据。
 */
internal object ChapterLoader {
    suspend fun loadChapter(chapterId: Long): Boolean {
        return ApiCalls.callForData {
            ServiceLocator.getInstance().getDeviceService().fetchChapter(ChapterRequest(chapterId))
        }
    }
}
