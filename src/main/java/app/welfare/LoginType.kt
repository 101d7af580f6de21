package app.welfare

/**
 * Task "actionType" code: the account to bind (phone, WeChat, QQ) or the kind of content the task is
 * about. DeepLinkRouter.navigateByLoginType opens the matching page.
 */
enum class LoginType(val value: Int) {
    NONE(0),
    PHONE(1),
    WECHAT(2),
    QQ(3),
    PRODUCT(4),
    NOVEL(5),
    COMIC(6),
    DRAMA(7),
    CHAPTER(8);

    companion object {
        fun fromValue(value: Int?): LoginType? = entries.firstOrNull { it.value == value }
    }
}
