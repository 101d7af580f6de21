/*
 * Keeps one volatile flag, false until setEnabled runs, readable across threads.
 */
package app.login

/**
 * 一键登录开关：记录一键登录 SDK 是否初始化成功，预取与一键登录入口据此放行。
 */
object LoginSwitch {

    @Volatile
    private var enabled = false

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    fun isEnabled(): Boolean = enabled
}
