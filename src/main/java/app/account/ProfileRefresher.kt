package app.account

import android.content.Context
import api.ApiCalls
import api.ServiceLocator

object ProfileRefresher {

    suspend fun logoutOnce() {
        ApiCalls.callForUnit {
            ServiceLocator.getProfileService().logout()
        }
    }

    suspend fun logoutAndClearSession(context: Context): Boolean {
        // Errors are swallowed; the session is cleared whether the logout call succeeded or failed.
        val result = runCatching { logoutOnce() }
        UserSession.clearSession(context.applicationContext)
        return result.isSuccess
    }
}
