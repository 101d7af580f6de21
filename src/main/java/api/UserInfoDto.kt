/*
 * Holds a user profile as Gson maps it, with every field nullable, and derives display values from
 * it. The VIP helpers chain: getVipExpireMillis turns the raw expiry text into epoch milliseconds,
 * getVipExpireDate formats that through formatDate, and getVipRemainingDays measures it against
 * the current clock. All date conversions use the device's default time zone. applyBindStatus
 * merges a UserBindStatusDto into a new copy.
 */
package api

import com.google.gson.annotations.SerializedName
import java.time.Duration
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

data class UserInfoDto(
    @SerializedName("userId")
    val userId: String? = null,

    @SerializedName("nickname")
    val nickname: String? = null,

    @SerializedName("avatar")
    val avatar: String? = null,

    @SerializedName("mobile")
    val mobile: String? = null,

    @SerializedName("email")
    val email: String? = null,

    @SerializedName("gender")
    val gender: Int? = null,

    @SerializedName("genderDesc")
    val genderDesc: String? = null,

    @SerializedName("birthday")
    val birthday: String? = null,

    @SerializedName("bio")
    val bio: String? = null,

    @SerializedName("vip")
    val vip: Boolean? = null,

    @SerializedName("vipExpireTime")
    val vipExpireTime: String? = null,

    @SerializedName("coinBalance")
    val coinBalance: String? = null,

    @SerializedName("cashBalance")
    val cashBalance: Double? = null,

    @SerializedName("youthModeEnabled")
    val youthModeEnabled: Boolean? = null,

    @SerializedName("loginType")
    val loginType: Int? = null,

    @SerializedName("loginTypeDesc")
    val loginTypeDesc: String? = null,

    @SerializedName("registerType")
    val registerType: Int? = null,

    @SerializedName("wechatBound")
    val wechatBound: Boolean? = null,

    @SerializedName("qqBound")
    val qqBound: Boolean? = null
) {
    /**
     * 获取个性签名，为空返回 null
     */
    fun getTrimmedBio(): String? = bio?.trim()?.takeIf { it.isNotEmpty() }
    
    /**
     * 格式化日期时间
     * @param timestamp 时间戳（毫秒）
     * @return 格式化后的日期字符串，格式为 yyyy-MM-dd
     */
    fun formatDate(timestamp: Long): String? {
        // Timestamps outside Instant's range make ofEpochMilli throw; the catch returns null
        // instead.
        return try {
            val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd")
            val instant = Instant.ofEpochMilli(timestamp)
            val localDate = instant.atZone(ZoneId.systemDefault())
            localDate.format(formatter)
        } catch (_: Exception) {
            null
        }
    }
    
    /**
     * 检查是否是VIP用户
     */
    fun isVip(): Boolean = vip == true
    
    /**
     * 检查是否已绑定QQ
     * 通过 qqBound 字段判断（后端返回的字段名）
     */
    fun isQqBound(): Boolean {
        // Comparing the nullable flag with true makes a missing value count as not bound.
        val qqb = this.qqBound
        return qqb == true
    }
    
    /**
     * 检查是否已绑定微信
     * 通过 wechatBound 字段判断（后端返回的字段名）
     */
    fun isWechatBound(): Boolean {
        val wxb = this.wechatBound
        return wxb == true
    }
    
    /**
     * 检查是否已绑定手机号
     */
    fun hasMobile(): Boolean {
        // A mobile made only of whitespace counts as absent, just like null or empty.
        val mobileValue = this.mobile
        return !mobileValue.isNullOrBlank()
    }
    
    /**
     * 获取用户昵称，为空返回 null
     */
    fun getTrimmedNickname(): String? {
        return nickname?.trim()?.takeIf { it.isNotEmpty() }
    }
    
    /**
     * 解析 vipExpireTime 为毫秒时间戳
     * 支持后端返回的字符串/数字格式，兼容秒级与毫秒级
     */
    fun getVipExpireMillis(): Long? {
        // Null, empty or whitespace-only expiry text yields null before any parsing.
        val raw = vipExpireTime ?: return null
        val trimmed = raw.trim()
        if (trimmed.isEmpty()) return null

        // 纯数字时间戳
        trimmed.toLongOrNull()?.let { rawMillis ->
            if (rawMillis <= 0) {
                // Zero and negative numbers are treated as no expiry.
                return null
            }
            // Numbers below 1_000_000_000_000 are read as seconds: 1700000000 becomes
            // 1700000000000 ms, while 1700000000000 is kept as milliseconds.
            return if (rawMillis < 1_000_000_000_000L) {
                rawMillis * 1000
            } else {
                rawMillis
            }
        }

        // 常见日期字符串格式
        return runCatching {
            // Non-numeric text has its space replaced by T to fit ISO_LOCAL_DATE_TIME, so a date
            // and time separated by a space parse; a bare date or any other format fails and
            // yields null.
            LocalDateTime.parse(
                trimmed.replace(' ', 'T'),
                DateTimeFormatter.ISO_LOCAL_DATE_TIME
            ).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
        }.getOrNull()
    }

    /**
     * 获取VIP到期日期文本，格式为 yyyy-MM-dd
     */
    fun getVipExpireDate(): String? {
        return getVipExpireMillis()?.let { formatDate(it) }
    }

    /**
     * 获取VIP描述文本，优先展示真实到期日期
     */
    fun getVipDescription(): String {
        return if (!isVip()) {
            "暂未开通VIP，开通会员享更多权益"
        } else {
            val expireDate = getVipExpireDate()
            "" + (expireDate ?: "")
        }
    }
    
    /**
     * 计算 VIP 剩余天数（向下取整）
     */
    fun getVipRemainingDays(): Int {
        // Non-VIP users report zero days even if an expiry time is present.
        if (!isVip()) {
            return 0
        }
        val millis = getVipExpireMillis()
        if (millis != null) {
            // An expiry at or before now gives zero rather than a negative count.
            val remainingMillis = millis - System.currentTimeMillis()
            if (remainingMillis <= 0) {
                return 0
            }
            // toDays truncates, so 36 hours left gives 1 day.
            val days = Duration.ofMillis(remainingMillis).toDays()
            return days.toInt().coerceAtLeast(0)
        }
        // 无到期时间时返回 Int.MAX_VALUE
        return Int.MAX_VALUE
    }

    /**
     * 格式化现金余额文本，余额不大于 0 时返回 null
     */
    fun getCashBalanceText(): String? {
        // Zero and negative balances become null, so no text is produced for them.
        val balance = cashBalance?.takeUnless { it <= 0 }
        return balance?.let { value ->
            val longValue = value.toLong()
            // Whole amounts print without decimals: 12.0 gives 12.
            if (value == longValue.toDouble()) {
                longValue.toString()
            } else {
                String.format("", value)
            }
        }
    }

    fun applyBindStatus(status: UserBindStatusDto): UserInfoDto {
        // Each non-null status field overrides the current one and each null keeps it; the
        // receiver stays unchanged and a new instance is returned.
        return copy(
            mobile = status.mobile ?: this.mobile,
            registerType = status.registerType ?: this.registerType,
            wechatBound = status.wechatBound ?: this.wechatBound,
            qqBound = status.qqBound ?: this.qqBound
        )
    }
}
