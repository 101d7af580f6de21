/*
 * Sends profile edits to the profile service and keeps local profile state in step with the
 * result. updateProfile posts a field map; when the service returns user info it goes to
 * ProfileStore, otherwise the submitted fields are written locally through ProfileRepository and
 * PrefsStore. The single-field methods trim their input and wrap it in a one-key map for
 * updateProfile. updateAccountRemote fetches user info by phone and applies it the same way,
 * leaving local state unchanged when nothing returns.
 */
package app.account

import android.content.Context
import api.ApiCalls
import api.ApiResults
import api.PhoneRequest
import api.ServiceLocator
import api.UserInfoDto
import app.profile.Gender
import app.profile.ProfileRepository
import app.store.PrefsStore

object ProfileUpdater2 {

    /**
     * The application context is taken once so stores that keep it do not hold an activity.
     */
    suspend fun updateProfile(context: Context, payload: Map<String, Any?>) {
        val appCtx = context.applicationContext
        val info = sendProfileMap(payload)
        if (info != null) {
            ProfileStore.instance.applyInfo(appCtx, info)
            ProfileStore.instance.updateInfo(info)
        } else {
            // No profile came back from the server: store the submitted fields locally
            applyProfileFields(appCtx, payload)
        }
    }

    private fun applyProfileFields(context: Context, payload: Map<String, Any?>) {
        // Absent keys and null values are skipped, so a partial map only touches the fields it
        // names.
        payload["nickname"]?.toString()
            ?.let { ProfileRepository.instance.setNickname(context, it) }
        payload["bio"]?.toString()
            ?.let { ProfileRepository.instance.setBio(context, it) }
        payload["birthday"]?.toString()
            ?.let { ProfileRepository.instance.setBirthday(context, it) }

        // Numbers are truncated and numeric strings parsed, so 2 or "2" gives Female, 1.9 gives
        // Male, and "x" or any other type falls to code 0, which is Secret.
        payload["gender"]?.let { raw ->
            val code = when (raw) {
                is Number -> raw.toInt()
                is String -> raw.toIntOrNull() ?: 0
                else -> 0
            }
            val gender = when (code) {
                1 -> Gender.Male
                2 -> Gender.Female
                else -> Gender.Secret
            }
            ProfileRepository.instance.setGender(context, gender)
        }

        // A blank avatar is ignored instead of overwriting the stored URL.
        payload["avatar"]?.toString()?.takeIf { it.isNotBlank() }?.let { avatar ->
            PrefsStore.getInstance(context).putString("profile_avatar_url", avatar)
        }
    }

    private suspend fun sendProfileMap(payload: Map<String, Any?>): UserInfoDto? =
        ApiCalls.callAndMapErrors {
            ApiResults.requireNullableData(
                ServiceLocator.instance.getProfileService().updateProfile(payload)
            )
        }

    suspend fun updateBio(context: Context, bio: String) {
        updateProfile(context, mapOf("bio" to bio.trim()))
    }

    suspend fun updateBirthday(context: Context, birthday: String) {
        updateProfile(context, mapOf("birthday" to birthday.trim()))
    }

    suspend fun updateGender(context: Context, gender: Gender) {
        updateProfile(context, mapOf("gender" to gender.value))
    }

    suspend fun updateNickname(context: Context, nickname: String) {
        updateProfile(context, mapOf("nickname" to nickname.trim()))
    }

    private suspend fun sendTextRequest(phone: String): UserInfoDto? =
        ApiCalls.callAndMapErrors {
            ApiResults.requireNullableData(
                ServiceLocator.instance.getProfileService().getUserInfo(PhoneRequest(phone))
            )
        }

    /**
     * The phone is trimmed before it is sent.
     */
    suspend fun updateAccountRemote(context: Context, phone: String) {
        val appCtx = context.applicationContext
        sendTextRequest(phone.trim())?.let {
            ProfileStore.instance.applyInfo(appCtx, it)
            ProfileStore.instance.updateInfo(it)
        }
    }
}
