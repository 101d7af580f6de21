/*
 * Wraps profile and device network calls and copies each returned user info into local stores. The
 * password reset and youth-mode calls both pass their server result through applySettings, which
 * writes ProfileStore, NotificationStatus and FeedCache. The reset call then also resets
 * PasswordLock.
 */
package app.config

import android.content.Context
import api.ApiCalls
import api.ProfilePasswordResetRequest
import api.ServiceLocator
import api.UserInfoDto
import api.VerifySmsRequest
import api.YouthModeRequest
import app.account.ProfileStore
import app.home.toFeedCard
import app.store.NotificationStatus
import app.store.PasswordLock

object RemoteConfigManager {
    /**
     * Card positions come from offset plus list index, not from page. With offset 20, the third
     * item gets position 22, so callers pass the count of items already shown.
     */
    suspend fun fetchPages(page: Int, pageSize: Int = 10, offset: Int = 0): YouthModeProductPage {
        val response = ApiCalls.callForData { ServiceLocator.instance.deviceService.fetchPage(page, pageSize) }
        return YouthModeProductPage(
            items = response.list.mapIndexed { index, item -> item.toFeedCard(offset + index) },
            total = response.total
        )
    }

    fun applySettings(context: Context, info: UserInfoDto, password: String?) {
        val appContext = context.applicationContext
        ProfileStore.applyInfo(appContext, info)
        ProfileStore.updateInfo(info)
        // A null flag leaves the stored enabled state unchanged; only an explicit false also
        // clears the feed cache entry below.
        info.youthModeEnabled?.let { NotificationStatus.setEnabled(appContext, it) }
        // A null or blank password is not stored, so any earlier stored password stays in place.
        if (!password.isNullOrBlank()) NotificationStatus.setPassword(appContext, password)
        if (info.youthModeEnabled == false) FeedCache.clearEntry()
    }

    suspend fun fetchAndApply(
        context: Context,
        verifyToken: String,
        newPassword: String,
        confirmPassword: String
    ): UserInfoDto {
        val info = ApiCalls.callForData {
            ServiceLocator.instance.profileService.resetPassword(
                ProfilePasswordResetRequest(
                    transactionToken = verifyToken.trim(),
                    newPassword = newPassword,
                    confirmPassword = confirmPassword
                )
            )
        }
        val appContext = context.applicationContext
        // Local state is written only after callForData returns a result, and PasswordLock is
        // reset after the settings are applied.
        applySettings(context, info, newPassword)
        PasswordLock.reset(appContext)
        return info
    }

    suspend fun fetchConfig(
        context: Context,
        youthMode: Boolean,
        password: String,
        confirmPassword: String? = null
    ): UserInfoDto {
        val info = ApiCalls.callForData {
            ServiceLocator.instance.profileService.setYouthMode(
                YouthModeRequest(youthModeEnabled = youthMode, password = password, confirmPassword = confirmPassword)
            )
        }
        applySettings(context, info, password)
        return info
    }

    suspend fun fetchRecord(phone: String) =
        ApiCalls.callForData {
            ServiceLocator.instance.profileService.sendSmsCode(
                VerifySmsRequest(3, phone.trim())
            )
        }
}
