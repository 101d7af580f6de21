/*
 * Sends progress reports fire-and-forget on a background scope.
 */
package app.drama

import api.ServiceLocator
import api.callForUnit
import renvalor.dto.CachedData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

internal object ProgressReporter {
    /**
     * The supervisor job keeps one failed report from cancelling the others, and runCatching drops
     * any failure without a retry.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun report(body: CachedData) {
        // Reports with a non-positive product id are never sent.
        if (body.productId <= 0) return
        scope.launch { runCatching { callForUnit { ServiceLocator.deviceService.reportProgress(body) } } }
    }
}
