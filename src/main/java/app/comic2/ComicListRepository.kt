/*
 * Fetches pages of comic list records through services from ServiceLocator, each call wrapped in
 * ApiCalls.callForNullable, and maps them into WorkListItem rows. Each page is returned paired
 * with a Long from resolveCacheTime. fetchComicPage queries the session service by module id,
 * while fetchComicsByType picks a device service query by CategoryInfo.
 */
package app.comic2

import api.ApiCalls
import api.ServiceLocator
import app.worklist.WorkListItem

/**
 * 漫画列表拉取。
 */
object ComicListRepository{
    /**
     * 通用漫画列表拉取：接口返回的数值不大于 0 时，按条目数估算。
     */
    suspend fun fetchComicPage(moduleId: String, pageIndex: Int, pageSize: Int): Pair<List<WorkListItem>, Long> {
        val (records, responseCacheTime)  = ApiCalls.callForNullable {
            ServiceLocator.getSessionService().fetchComicList(moduleId, pageIndex, pageSize)
        }
        // Records whose toSearchComicItem returns null are dropped, so the count passed on below
        // can be smaller than the raw record count.
        val items = records.mapNotNull { it.toSearchComicItem() }
        return items to resolveCacheTime(responseCacheTime, items.size)
    }

    /**
     * 漫画列表拉取：支持新作(create) 和 完结
     */
    suspend fun fetchComicsByType(type: CategoryInfo, pageIndex: Int, pageSize: Int): Pair<List<WorkListItem>, Long> {
        val (data,returnCacheTime) = when(type){
            CategoryInfo.NEW_COMIC->{
                ApiCalls.callForNullable {
                    ServiceLocator.getDeviceService().fetchComics(offset = 0, mode = "create", maxCount = 30, pageIndex = pageIndex, pageSize = pageSize)
                }
            }
            CategoryInfo.FINISHED->{
                ApiCalls.callForNullable {
                    ServiceLocator.getDeviceService().fetchComics(offset = 0, limit = 2, pageIndex = pageIndex, pageSize = pageSize)
                }
            }
        }
        return data.map { it.toComicItem() } to resolveCacheTime(returnCacheTime, data.size)
    }

    /**
     * A positive response value is passed through unchanged; otherwise the item count is used,
     * e.g. (0, 12) gives 12 and (-5, 0) gives 0. At the last line responseCacheTime is at most 0,
     * so coerceAtLeast yields itemsCount.
     */
    fun resolveCacheTime(responseCacheTime: Long, itemsCount: Int): Long{
        if (responseCacheTime > 0L){
            return responseCacheTime
        }
        if (itemsCount == 0){
            return 0L
        }
        return itemsCount.toLong().coerceAtLeast(responseCacheTime)
    }
}
