/*
 * When a code is blank, clears any logged-in session, bumps the LoginPromptStore retry count and
 * shows a prompt, using the trimmed channel text when it is non-blank.
 */
package api

import android.content.Context
import app.account.UserSession
import app.common.AppContext

object UserSessionHelper {

    fun initOnBlankCode(code: String, channel: String?) {
        if (code.trim().isEmpty()) {
            initChannel(channel)
        }
    }

    fun initChannel(channel: String?) {
        // Without a context the whole reset is skipped, retry count included.
        val context: Context = runCatching { AppContext.helper.getContext() }.getOrNull() ?: return
        if (UserSession.isLoggedIn(context)) {
            UserSession.clearSession(context)
        }
        LoginPromptStore.incrementRetryCount()
        val resolved = channel?.trim()?.takeIf { it.isNotEmpty() }
            ?: ErrorMessages.messageForCode("")
        LoginPromptStore.showPrompt(resolved)
    }
}
