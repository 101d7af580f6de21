package app.drama.ui

import android.content.Context
import api.UserLoginRequest
import api.UserLoginResultDto
import app.account.ProfileUpdater

/**
 * Applies [request] through [ProfileUpdater] and returns the outcome as a [Result],
 * so callers decide on retry, toast, or state transition.
 */
internal suspend fun initChannel(context: Context, request: UserLoginRequest): Result<UserLoginResultDto> {
    // runCatching also catches CancellationException, so a cancelled caller sees it as a failed
    // Result.
    return runCatching {
        ProfileUpdater.applyUpdate(context.applicationContext, request)
    }
}
