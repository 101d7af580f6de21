package app.account

import android.content.Context
import api.ApiCalls
import api.ServiceLocator

object ProfileRefresher {

    suspend fun refreshOnce() {
        ApiCalls.callForUnit {
            ServiceLocator.getProfileService().refreshProfile()
        }
    }

    suspend fun refreshAndNotify(context: Context): Boolean {
        // Errors are swallowed; the session is cleared whether the refresh succeeded or failed.
        val result = runCatching { refreshOnce() }
        UserSession.clearSession(context.applicationContext)
        return result.isSuccess
    }
}
