/*
 * Keeps the signed-in user's profile in memory and copies it into local preferences, the profile
 * repository and the session. loadInfo returns the cached copy unless a refresh is forced;
 * otherwise it lets all callers share one remote fetch. The fetch result goes through applyInfo
 * before it becomes the cache. The avatar helpers pick a local file or an absolute URL to show.
 */
package app.account

import android.content.Context
import api.ApiCalls
import api.ServiceLocator
import api.UserInfoDto
import app.profile.Gender
import app.profile.ProfileRepository
import app.store.NotificationStatus
import app.store.PrefsStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.io.File

object ProfileStore {
    val instance: ProfileStore get() = this

    /**
     * SupervisorJob keeps the scope usable after a failed fetch, and running the fetch here means
     * one caller's cancellation does not cancel it for the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val mutex = Mutex()
    @Volatile private var cachedInfo: UserInfoDto? = null
    /**
     * Holds the fetch currently shared by callers; its own completion handler resets it to null.
     */
    @Volatile private var fetchJob: Deferred<UserInfoDto>? = null

    fun getCachedInfo(): UserInfoDto? = cachedInfo

    fun applyInfo(context: Context, info: UserInfoDto) {
        val appContext = context.applicationContext
        val prefs = PrefsStore.getOrCreate(appContext)
        // Strings that are blank after trimming are skipped, so an empty server field never
        // overwrites a stored value; bio below is the exception and is stored even when empty.
        info.nickname?.let { it.trim().ifEmpty { null }?.let { normalized -> ProfileRepository.setNickname(appContext, normalized) } }
        info.mobile?.let { it.trim().ifEmpty { null }?.let { normalized -> UserSession.savePhone(appContext, normalized) } }
        info.avatar?.let { it.trim().ifEmpty { null }?.let { normalized -> prefs.putString("profile_avatar_url", normalized) } }
        info.bio?.let { ProfileRepository.setBio(appContext, it.trim()) }
        info.birthday?.let { it.trim().ifEmpty { null }?.let { normalized -> ProfileRepository.setBirthday(appContext, normalized) } }
        info.gender?.let { gender ->
            val mapped = when (gender.toInt()) {
                1 -> Gender.Male
                2 -> Gender.Female
                else -> Gender.Secret
            }
            ProfileRepository.setGender(appContext, mapped)
        }
        info.userId?.let { it.trim().ifEmpty { null }?.let { normalized -> prefs.putString("user_display_id", normalized) } }
        // Unlike the fields above, this value is written on every call.
        prefs.putBoolean("membership_vip_active", info.isVip())
        info.youthModeEnabled?.let { enabled -> NotificationStatus.setEnabled(appContext, enabled) }
    }

    suspend fun loadInfo(context: Context, forceRefresh: Boolean): UserInfoDto? {
        if (!forceRefresh) {
            cachedInfo?.let { return it }
        }
        // This lock-free fast path joins a fetch that is already running without taking the mutex.
        val existing = fetchJob
        if (existing?.isActive == true) {
            return existing.await()
        }

        val appContext = context.applicationContext
        return mutex.withLock {
            // This is checked again under the lock because another caller may have filled the
            // cache or started a fetch while this one waited.
            if (!forceRefresh) cachedInfo?.let { return@withLock it }
            val job = fetchJob
            if (job?.isActive == true) {
                return@withLock job.await()
            }
            val newJob = scope.async {
                val info = fetchRemote()
                applyInfo(appContext, info)
                // The cache is set only after applyInfo completes; a failed request throws from
                // await and leaves the previous cache in place.
                cachedInfo = info
                info
            }
            fetchJob = newJob
            newJob.invokeOnCompletion {
                // Only the handler of the current job clears it, so a newer fetch started later is
                // not dropped.
                if (fetchJob == newJob) {
                    fetchJob = null
                }
            }
            newJob.await()
        }
    }

    suspend fun fetchRemote(): UserInfoDto {
        return ApiCalls.callForData {
            ServiceLocator.getProfileService().getProfile()
        }
    }

    fun clearCachedInfo() {
        cachedInfo = null
    }

    fun updateInfo(info: UserInfoDto) {
        cachedInfo = info
    }

    // Relative paths are resolved against the API host.
    fun buildAvatarUrl(raw: String?): String? {
        val value = raw?.trim().orEmpty()
        if (value.isEmpty()) return null
        // Absolute URLs are returned unchanged; otherwise a leading slash decides the join, so
        // both "/a.png" and "a.png" become the host followed by "/a.png".
        if (value.startsWith("http://", true) || value.startsWith("https://", true)) return value
        val base = "https://api.example".trimEnd('/')
        return if (value.startsWith('/')) "$base$value" else "$base/$value"
    }

    /**
     * Returns a File for a locally stored avatar, else a URL string from the given info, else one
     * from the cached preference, else null.
     */
    fun resolveAvatarFile(context: Context, info: UserInfoDto?): Any? {
        ProfileRepository.getAvatarPath(context)?.let { return File(it) }
        val infoValue = info?.avatar?.trim().orEmpty().ifBlank { null }
        if (infoValue != null) return buildAvatarUrl(infoValue)
        val cached = PrefsStore.getOrCreate(context).getString("profile_avatar_url", null)?.trim().orEmpty().ifBlank { null }
        return buildAvatarUrl(cached)
    }
}
