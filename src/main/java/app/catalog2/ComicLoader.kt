/*
 * Loads a comic's detail as a ProductWork. requireDataOrNull unwraps the device service response
 * inside callAndMapErrors, and comicId, even when null, goes to fetchComic unchanged.
 */
package app.catalog2

import api.ApiCalls
import app.catalog.ProductWork
import api.ApiResults
import api.ServiceLocator

/**
 * 漫画详情加载器。
 *
 * 通过 `callAndMapErrors` 与 `requireDataOrNull` 对 `ApiResult` 拆包与错误映射。
 */
internal object ComicLoader {
    suspend fun loadComic(comicId: Long?): ProductWork? {
        return ApiCalls.callAndMapErrors {
            ApiResults.requireDataOrNull(
                ServiceLocator.getInstance().getDeviceService().fetchComic(comicId)
            )
        }
    }
}
