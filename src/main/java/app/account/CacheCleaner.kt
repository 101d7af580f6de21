/*
 * Cancels the account on the server with an optional code, then clears the local user session. If
 * the cancel call throws, the session is left intact.
 */
package app.account

import android.content.Context
import api.ApiCalls
import api.ServiceLocator
import api.UserAccountCancelRequest

/**
 * 注销账号repository
 * 
 */
object CacheCleaner {
    /**
     * A code that is blank after trimming is sent as null.
     */
    suspend fun deleteByName(code: String?) {
        ApiCalls.callForUnit {
            ServiceLocator.instance.getProfileService().cancelAccount(
                UserAccountCancelRequest(
                    code = code?.trim()?.takeIf { it.isNotEmpty() }
                )
            )
        }
    }
    
    suspend fun clearWithContext(context: Context, code: String?) {
        deleteByName(code)
        UserSession.clearSession(context.applicationContext)
    }
}
