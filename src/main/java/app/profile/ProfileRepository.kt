/*
 * Reads and writes the user's profile fields in PrefsStore under fixed "profile_" keys, along with
 * a generated display ID. Plain getters return an empty string when nothing is stored, while the
 * OrDefault and truncated variants swap in a placeholder for display. Nickname and bio are trimmed
 * on write, but birthday is stored unchanged.
 */
package app.profile

import android.content.Context
import app.store.PrefsStore
import kotlin.random.Random

/**
 * 个人资料本地仓储，通过 PrefsStore 读写
 */
object ProfileRepository {
    /**
     * Returns this same singleton object.
     */
    val instance: ProfileRepository get() = this

    fun getNickname(context: Context): String =
        PrefsStore.getInstance(context).getString("profile_nickname", "").orEmpty()

    fun getTruncatedNickname(context: Context): String {
        val nickname = getNickname(context)
        if (nickname.isBlank()) return "未设置"
        // A 25-character nickname becomes its first 20 characters plus "...", 23 characters in
        // all.
        return truncate(nickname, 20)
    }

    fun getNicknameOrDefault(context: Context): String {
        val nickname = getNickname(context)
        return if (nickname.isBlank()) "未设置" else nickname
    }

    fun setNickname(context: Context, value: String) {
        PrefsStore.getInstance(context).putString("profile_nickname", value.trim())
    }

    fun getGender(context: Context): Gender =
        Gender.fromValue(PrefsStore.getInstance(context).getString("profile_gender", null))

    fun setGender(context: Context, gender: Gender) {
        PrefsStore.getInstance(context).putString("profile_gender", gender.value)
    }

    fun getBirthday(context: Context): String =
        PrefsStore.getInstance(context).getString("profile_birthday", "").orEmpty()

    fun getBirthdayOrDefault(context: Context): String {
        val birthday = getBirthday(context)
        return birthday.ifBlank { "未设置" }
    }

    fun setBirthday(context: Context, yyyymmdd: String) {
        PrefsStore.getInstance(context).putString("profile_birthday", yyyymmdd)
    }

    fun getBio(context: Context): String =
        PrefsStore.getInstance(context).getString("profile_bio", "").orEmpty()

    fun getBioOrDefault(context: Context): String {
        val bio = getBio(context)
        return bio.ifBlank { "这个人很神秘，什么都没留下" }
    }

    fun setBio(context: Context, value: String) {
        PrefsStore.getInstance(context).putString("profile_bio", value.trim())
    }

    fun getAvatarPath(context: Context): String? {
        val path = PrefsStore.getInstance(context).getString("profile_avatar_path", null)
        // A blank stored path is treated the same as no path.
        return if (path.isNullOrBlank()) null else path
    }

    /** 读取展示 ID，不存在时生成 8 位随机数并保存 */
    fun getOrCreateDisplayId(context: Context): String {
        val store = PrefsStore.getInstance(context)
        return store.getString("user_display_id", null)?.takeIf { it.isNotBlank() }
            ?: Random.nextInt(10_000_000, 100_000_000).toString().also {
                store.putString("user_display_id", it)
            }
    }

    fun getUserDisplayId(context: Context): String = getOrCreateDisplayId(context)

    /**
     * Length is counted in UTF-16 chars, and text exactly at the limit is returned unchanged.
     */
    fun truncate(text: String, limit: Int = 20): String =
        if (text.length <= limit) text else text.take(limit) + "..."
}
