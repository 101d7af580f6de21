/*
 * Holds the latest access token in memory as either a trimmed non-empty string or null. loadToken
 * refreshes it from UserSession and clears it when the user is not logged in.
 */
package app.network

import android.content.Context
import app.account.UserSession

/**
 * Lightweight cache for the latest access token.
 */


object TokenCache {
    val instance: TokenCache get() = this

    @Volatile
    var token: String? = null
        private set

    fun setToken(value: String?) {
        token = value?.trim()?.takeIf { it.isNotEmpty() }
    }

    fun loadToken(context: Context) {
        val applicationContext = context.applicationContext
        val stored = if (UserSession.isLoggedIn(applicationContext)) {
            UserSession.getAccessToken(applicationContext)
        } else {
            null
        }
        setToken(stored)
    }
}
