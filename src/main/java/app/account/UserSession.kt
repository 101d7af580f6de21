/*
 * Keeps the login session in PrefsStore and TokenCache and resets per-user caches when a session
 * starts or ends. saveLoginResult rejects a missing token, calls saveSession, stores the optional
 * nickname and display id, then clears the cached profile and per-user stores. clearSession undoes
 * this: it logs out of QqConnectManager, clears BidInitializer, sets the logged-in flag to false,
 * removes the token and profile keys and resets the same stores. A verify token lives only in
 * memory and is handed out once.
 */
package app.account

import android.content.Context
import api.ApiException
import api.UserLoginResultDto
import app.network.TokenCache
import app.payment.alipay.BidInitializer
import app.payment.alipay.QqConnectManager
import app.profile.ProfileRepository
import app.reading.HistoryManager
import app.store.PrefsStore
import app.welfare.SharedDataHolder
import app.welfare.WithdrawSnapshotStore
import app.reading.BookshelfStore

object UserSession {

    const val KEY_USER_LOGGED_IN = "user_logged_in"
    const val KEY_USER_TOKEN = "user_token"
    const val KEY_USER_PHONE = "user_phone"

    fun saveLoginResult(context: Context, result: UserLoginResultDto) {
        // A null or whitespace-only token becomes empty and throws here, before any session state
        // is written.
        val token = result.accessToken?.trim().orEmpty()
        if (token.isEmpty()) {
            throw ApiException("", "accessToken 为空")
        }
        // A blank mobile is passed as null, so saveSession keeps whatever phone was stored before.
        saveSession(context, token, result.mobile?.trim()?.takeIf { it.isNotBlank() })
        result.nickname?.trim()?.takeIf { it.isNotBlank() }?.let {
            ProfileRepository.instance.setNickname(context, it)
        }
        result.userId?.trim()?.takeIf { it.isNotBlank() }?.let {
            PrefsStore.getInstance(context).putString(
                "user_display_id",
                it
            )
        }
        // The caches are cleared after the new session is written, so later reads are rebuilt for
        // this user.
        ProfileStore.instance.clearCachedInfo()
        PlaybackEvents.clear()
        // Reset cached per-user state so a new session starts clean
        BookshelfStore.reset()
        HistoryManager.reset()
        SharedDataHolder.clear()
        WithdrawSnapshotStore.clear()
    }

    fun getUserPhone(context: Context): String? =
        PrefsStore.getInstance(context).getString(KEY_USER_PHONE, null)
            ?.trim()?.takeIf { it.isNotEmpty() }

    fun getDisplayId(context: Context): String? =
        PrefsStore.getInstance(context).getString("user_display_id", null)
            ?.trim()?.takeIf { it.isNotEmpty() }

    /**
     * Unlike getUserPhone, the token is returned untrimmed and without a blank check.
     */
    fun getAccessToken(context: Context): String? =
        PrefsStore.getInstance(context).getString(KEY_USER_TOKEN)

    /**
     * getUserPhone already drops blank values, so this is true only when a non-blank phone is
     * stored.
     */
    fun hasPhone(context: Context): Boolean = !getUserPhone(context).isNullOrBlank()

    fun isLoggedIn(context: Context): Boolean =
        PrefsStore.getInstance(context).getBoolean(KEY_USER_LOGGED_IN)

    fun logout(context: Context) {
        clearSession(context)
    }

    fun clearSession(context: Context) {
        QqConnectManager.logout(context.applicationContext)
        BidInitializer.clear()
        PrefsStore.getInstance(context).apply {
            putBoolean(KEY_USER_LOGGED_IN, false)
            remove(KEY_USER_TOKEN)
            // The in-memory token is cleared together with the stored one, so requests stop
            // carrying it.
            TokenCache.instance.setToken(null)
            remove(KEY_USER_PHONE)
            remove("account_qq_nickname")
            remove("account_wechat_nickname")
            remove("profile_nickname")
            remove("profile_bio")
            remove("profile_avatar_path")
            remove("profile_avatar_url")
            remove("profile_gender")
            remove("profile_birthday")
            remove("user_display_id")
            remove("membership_vip_active")
        }
        ProfileStore.instance.clearCachedInfo()
        // Reset cached per-user state on logout as well
        BookshelfStore.reset()
        HistoryManager.reset()
        SharedDataHolder.clear()
        WithdrawSnapshotStore.clear()
    }

    fun saveSession(context: Context, token: String, phone: String?) {
        PrefsStore.getInstance(context).apply {
            putBoolean(KEY_USER_LOGGED_IN, true)
            putString(KEY_USER_TOKEN, token)
            // A null phone leaves any existing stored phone in place.
            if (phone != null) putString(KEY_USER_PHONE, phone)
        }
        TokenCache.instance.setToken(token)
        // The returned id is not used here.
        ProfileRepository.instance.getOrCreateDisplayId(context.applicationContext)
    }

    fun savePhone(context: Context, phone: String) {
        PrefsStore.getInstance(context).putString(KEY_USER_PHONE, phone.trim())
    }

    /**
     * Token from verifying the bound phone (VerifyPhonePage, change_phone), kept in memory only for
     * the following phone change (PhoneBindChangePage), which takes it once.
     */
    @Volatile
    private var verifyToken: String? = null

    fun saveVerifyToken(token: String) {
        verifyToken = token
    }

    /**
     * Returns the saved token and clears it, so a second call gets null until saveVerifyToken runs
     * again.
     */
    fun takeVerifyToken(): String? = verifyToken.also { verifyToken = null }

}
