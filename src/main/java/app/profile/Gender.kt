package app.profile

/**
 * 性别；value 为服务端 / 本地存储使用的编码（1 男、2 女、其余保密）。
 */
enum class Gender(val value: String) {
    Male("1"),
    Female("2"),
    Secret("0");

    fun displayName(): String = when (this) {
        Male -> "男"
        Female -> "女"
        Secret -> "保密"
    }

    companion object {
        /** Unknown or missing values read as Secret. */
        fun fromValue(value: String?): Gender =
            entries.firstOrNull { it.value == value?.trim() } ?: Secret
    }
}
