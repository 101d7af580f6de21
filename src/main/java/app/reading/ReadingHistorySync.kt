/*
 * Wraps the profile service's bookshelf endpoints so one record store serves two lists: sync type
 * 1 is the shelf and sync type 2 is reading history. The public load and delete pairs only fix the
 * sync type and forward to loadRecords or removeRecords. Those two build the service call inside
 * the ApiCalls wrappers. Removal cleans the ID list before sending, and loading turns a blank
 * keyword into null.
 */
package app.reading

import api.ApiCalls
import api.ServiceLocator
import app.bookshelf.BookshelfDeleteRequest

internal object ReadingHistorySync {
    suspend fun removeRecords(
        syncType: Int,
        syncIds: List<String>
    ) {
        // Trims, drops blanks and removes duplicates, so [" 7", "7", ""] becomes ["7"].
        val cleanIds = syncIds
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .distinct()

        // No request is made when no usable ID remains, for example for an empty or all-blank
        // input list.
        if (cleanIds.isEmpty()) return

        ApiCalls.callForUnit {
            // All IDs go in one comma-joined string, so ["7", "9"] is sent as "7,9".
            ServiceLocator.instance.profileService.deleteBookshelf(
                BookshelfDeleteRequest(
                    syncType,
                    cleanIds.joinToString(",")
                )
            )
        }
    }

    suspend fun loadShelf(
        page: Int,
        pageSize: Int,
        keyword: String? = null,
        sortOrder: String = "DESC",
        sortField: Int = 1,
        productType: Int? = null
    ) = loadRecords(
        syncType = 1,
        page = page,
        pageSize = pageSize,
        keyword = keyword,
        sortOrder = sortOrder,
        sortField = sortField,
        productType = productType
    )

    suspend fun loadHistory(
        page: Int,
        pageSize: Int,
        keyword: String? = null,
        sortOrder: String = "DESC",
        sortField: Int = 1,
        productType: Int? = null
    ) = loadRecords(
        syncType = 2,
        page = page,
        pageSize = pageSize,
        keyword = keyword,
        sortOrder = sortOrder,
        sortField = sortField,
        productType = productType
    )

    suspend fun deleteHistory(ids: List<String>) {
        removeRecords(
            syncType = 2,
            syncIds = ids
        )
    }

    suspend fun loadRecords(
        syncType: Int,
        page: Int,
        pageSize: Int,
        keyword: String?,
        sortOrder: String,
        sortField: Int,
        productType: Int?
    ) = ApiCalls.callForData {
        // A keyword that trims to nothing is passed as null, and any other keyword is passed
        // trimmed.
        ServiceLocator.instance.profileService.getBookshelf(
            syncType,
            keyword?.trim()?.takeIf { it.isNotEmpty() },
            page,
            pageSize,
            sortOrder,
            sortField,
            productType
        )
    }

    suspend fun deleteShelf(syncIds: List<String>) {
        removeRecords(
            syncType = 1,
            syncIds = syncIds
        )
    }
}
