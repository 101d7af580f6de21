/*
 * Runs the profile sync request at most once per process; the flag is set before the request, and
 * request errors are discarded.
 */
package app.account

import api.ApiCalls
import api.ServiceLocator

internal object SyncGuard {
    @Volatile private var synced: Boolean = false

    suspend fun syncOnce() {
        if (synced) return
        synced = true
        runCatching {
            ApiCalls.callForUnit {
                ServiceLocator.getProfileService().syncProfile()
            }
        }
    }
}
