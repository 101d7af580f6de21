package app.login

import android.content.Context
import api.UserLoginRequest
import api.UserLoginResultDto
import app.account.ProfileUpdater
import kotlin.coroutines.cancellation.CancellationException

object AuthRequests {

/**
 * Any throwable other than cancellation from building or applying the request is returned as a
 * failure, never thrown to the caller.
 */
suspend fun requestAuth(context: Context, loginToken: String, pwd: String, rememberMe: Boolean = true):Result<UserLoginResultDto> = try {
    val request = UserLoginRequest.ofOneClickLogin(
        authToken = loginToken, operatorAccessToken = pwd, agreementAccepted = rememberMe
    )
    val data=ProfileUpdater.applyUpdate(context, request)
    Result.success(data)
}catch (e:CancellationException){
    throw e
}catch (e:Throwable){
    Result.failure(e)
}
}
