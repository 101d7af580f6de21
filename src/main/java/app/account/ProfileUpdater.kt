/*
 * Sends a profile update to the server and saves the returned login result into the session; if
 * the request throws, applyUpdate stops before anything is saved.
 */
package app.account

import android.content.Context
import api.ApiCalls
import api.ServiceLocator
import api.UserLoginRequest
import api.UserLoginResultDto

object ProfileUpdater {

    suspend fun fetchUpdate(request: UserLoginRequest): UserLoginResultDto {
        return ApiCalls.callForData {
            ServiceLocator.getProfileService().updateProfile(request)
        }
    }

    suspend fun applyUpdate(context: Context, request: UserLoginRequest): UserLoginResultDto {
        val result = fetchUpdate(request)
        UserSession.saveLoginResult(context.applicationContext, result)
        return result
    }
}
