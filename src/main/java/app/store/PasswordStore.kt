/*
 * Holds the password and the verification token in memory only, so both are gone when the process
 * ends. Each field is volatile, so a write on one thread is seen by reads on any other.
 */
package app.store

/**
 * 未成年人模式設定/重設密碼流程中的暫存（僅記憶體）：
 * 第一次輸入的密碼供確認頁比對，手機驗證取得的憑證供重設時提交。
 */
object PasswordStore {
    @Volatile
    private var password: String? = null

    @Volatile
    private var verifyToken: String? = null

    fun savePassword(password: String) {
        this.password = password
    }

    fun savedPassword(): String? = password

    /** null 清除已暫存的密碼 */
    fun setPassword(password: String?) {
        this.password = password
    }

    fun saveVerifyToken(token: String) {
        verifyToken = token
    }

    /** 手機驗證後保存的憑證；未驗證時為 null */
    fun savedPhone(): String? = verifyToken

    fun clear() {
        password = null
        verifyToken = null
    }
}
