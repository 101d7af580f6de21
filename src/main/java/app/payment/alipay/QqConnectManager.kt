/*
 * Wraps the Tencent QQ SDK for QQ login, sharing to QQ and fetching the user's nickname. The
 * singleton holds one shared Tencent instance and one pending IUiListener. Login and share first
 * call ensureInitialized, which creates the SDK only after privacy consent and only once. Each
 * then stores its listener in listener, the field that onActivityResult forwards SDK results to,
 * and each listener clears that field when its flow ends. A successful login starts a nickname
 * request whose result is saved to PrefsStore, then hands the access token to the caller on the
 * main dispatcher.
 */
package app.payment.alipay

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import app.common.Logger
import app.common.Toaster
import app.deeplink.DeepLinkRouter
import app.profile.ProfileRepository
import app.store.PrefsStore
import com.tencent.connect.UserInfo
import com.tencent.connect.auth.QQToken
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * QQ 互联：QQ 登录、分享到 QQ、读取用户昵称。
 * AppId 常量写死在本文件。
 */
object QqConnectManager {

    /** QQ 互联 AppId（用于第三方分享/登录组件鉴权） */
    private const val QQ_CONNECT_APP_ID = "YOUR_QQ_CONNECT_APP_ID"

    /**
     * Stays null before init, when the app id is blank, or when creation threw, so isSdkAvailable
     * and getTencent report no SDK.
     */
    @Volatile
    private var tencent: Tencent? = null

    /**
     * The listener of the login or share now waiting for a result. A new login or share replaces
     * it, and onActivityResult drops results while it is null.
     */
    @Volatile
    private var listener: IUiListener? = null

    /**
     * Guards the check-and-set of sdkInitialized so concurrent first callers run initSdk at most
     * once.
     */
    private val lock = Any()

    /**
     * This is set before initSdk runs, so an init that leaves tencent null is not retried through
     * ensureInitialized.
     */
    @Volatile
    private var sdkInitialized = false

    /**
     * 由登录/分享入口调用，避免隐私未同意前提前初始化。
     */
    fun ensureInitialized(context: Context) {
        // Uses the application context so the SDK never keeps a reference to an activity.
        val app = context.applicationContext!!
        // Returns without marking the SDK initialized, so a call made after the user later agrees
        // still initializes it.
        if (!PrefsStore.getInstance(app).isPrivacyAgreed()) return
        synchronized(lock) {
            if (sdkInitialized) return
            sdkInitialized = true
            initSdk(app as android.app.Application)
        }
    }

    /**
     * Built from the package name: package com.example gives com.example.qqconnect.fileprovider.
     */
    private fun getFileProviderAuthority(context: Context): String =
        "${context.packageName}.qqconnect.fileprovider"

    fun initSdk(application: android.app.Application) {
        val appId = QQ_CONNECT_APP_ID
        if (appId.isBlank()) {
            tencent = null
            return
        }
        try {
            // Reports the permission grant to the SDK, with the device model, before the instance
            // is created.
            Tencent.setIsPermissionGranted(true, Build.MODEL)

            // getExternalFilesDir returns null when external storage is unavailable, and then the
            // directory step is skipped.
            application.getExternalFilesDir("Images/tmp")?.mkdirs()

            tencent = Tencent.createInstance(
                appId,
                application,
                getFileProviderAuthority(application),
            )
        } catch (e: Throwable) {
            // On any failure tencent stays null, and login and share then show their
            // configure-AppId toast instead of calling the SDK.
            e.printStackTrace()
            tencent = null
        }
    }

    fun isSdkAvailable(): Boolean = tencent != null && QQ_CONNECT_APP_ID.isNotBlank()

    fun isQqInstalled(context: Context): Boolean =
        DeepLinkRouter.isQqInstalled(context.applicationContext)

    fun login(
        activity: Activity,
        uiScope: CoroutineScope,
        appCtx: Context,
        onAccessToken: (String) -> Unit,
    ) {
        ensureInitialized(activity)
        val t = getTencent()
        if (!isSdkAvailable() || t == null) {
            Toaster.show(activity, "请先在工程中配置 QQ 互联 AppId")
            return
        }
        if (!isQqInstalled(activity)) {
            Toaster.show(activity, "请先安装 QQ 客户端")
            return
        }
        // The listener is stored in the shared field so that results forwarded through
        // onActivityResult reach it.
        val l = LoginListener(uiScope, appCtx, t, onAccessToken)
        listener = l
        t.login(activity, "all", l)
    }

    fun logout(context: Context) {
        try {
            tencent?.logout(context.applicationContext)
        } catch (_: Throwable) {
        }
    }

    fun getTencent(): Tencent? = tencent

    /**
     * 在 [Activity.onActivityResult] 中转发，供 SDK 回调 [IUiListener]。
     */
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        // With no pending flow, for example after a listener has already cleared itself, the
        // result is ignored.
        val l = listener ?: return
        Tencent.onActivityResultData(requestCode, resultCode, data, l)
    }

    fun shareToQq(activity: Activity, title: String, summary: String, targetUrl: String, imageUrl: String?): Boolean {
        ensureInitialized(activity)
        val t = tencent
        if (t == null || QQ_CONNECT_APP_ID.isBlank()) {
            Toaster.show(activity, "未启用 QQ 分享（请配置 AppId）")
            return false
        }
        if (!isQqInstalled(activity)) {
            Toaster.show(activity, "请先安装 QQ 客户端")
            return false
        }
        val appName: String = activity.packageManager.getApplicationLabel(activity.applicationInfo).toString()

        val params = Bundle()
        params.putInt("req_type", 1)
        // The title is cut to 128 characters and the summary to 512 with take.
        params.putString("title", title.take(128))
        params.putString("summary", summary.take(512))
        params.putString("targetUrl", targetUrl)
        params.putString("appName", appName)
        // The image is sent only when the URL is non-blank, trimmed of surrounding spaces.
        if (!imageUrl.isNullOrBlank()) {
            params.putString("imageUrl", imageUrl.trim())
        }
        params.putInt("cflag", 2)

        val qqShareListener = ShareListener(activity)
        listener = qqShareListener
        t.shareToQQ(activity, params, qqShareListener)
        // The true result only means the share was handed to the SDK. The outcome arrives later in
        // ShareListener.
        return true
    }

    /**
     * Returns silently when the SDK has no token, and swallows every exception, so login never
     * fails because of this nickname request.
     */
    private fun requestUserInfo(context: Context, t: Tencent) {
        try {
            val token: QQToken = t.getQQToken() ?: return
            val u = UserInfo(context.applicationContext, token)
            u.getUserInfo(NicknameListener(context))
        } catch (_: Throwable) {
        }
    }

    /**
     * Lets the nested listener classes clear the singleton's shared field.
     */
    private fun setListener(c: IUiListener?) {
        listener = c
    }

    class ShareListener(private val activity: Activity) : IUiListener {
        override fun onComplete(response: Any?) {
            setListener(null)
            Toaster.showOnMainThread(activity.applicationContext, "已分享到QQ", 2000)
        }

        override fun onError(error: UiError?) {
            setListener(null)
            Toaster.show(
                activity.applicationContext,
                error?.errorMessage?.takeIf { !it.isBlank() } ?: "QQ 分享失败",
            )
        }

        override fun onCancel() {
            setListener(null)
            // 不展示提示
        }

        /**
         * Unlike the other callbacks, this one does not clear listener, so the share stays
         * registered after a warning.
         */
        override fun onWarning(code: Int) {
            if (code == -19) {
                Logger.helper.info("QQ 分享 FileProvider 未配置 authorities，请检查 Tencent.createInstance")
            }
        }
    }

    class LoginListener(
        private val scope: CoroutineScope,
        private val context: Context,
        private val tencent: Tencent,
        private val onAccessToken: (String) -> Unit,
    ) : IUiListener {
        override fun onComplete(response: Any?) {
            setListener(null)
            // A response that is not a JSONObject ends the login silently, with no toast and no
            // token callback.
            val j = response as? JSONObject ?: return
            val token = j.optString("access_token").trim()
            // A missing or blank access_token counts as a failed authorization.
            if (token.isEmpty()) {
                scope.launch(Dispatchers.Main) {
                    Toaster.show(context, "QQ 授权失败")
                }
                return
            }
            // The nickname request runs independently and is started before the caller receives
            // the token.
            requestUserInfo(context.applicationContext, tencent)
            // Only the openid is logged. The token is masked.
            Logger.helper.info(
                "QQ登录返回 accessToken=*** openId=${j.optString("openid")}",
            )
            scope.launch(Dispatchers.Main) {
                onAccessToken(token)
            }
        }

        override fun onError(error: UiError?) {
            setListener(null)
            val msg = error?.errorMessage?.takeIf { !it.isBlank() } ?: "QQ 登录失败"
            scope.launch(Dispatchers.Main) {
                Toaster.show(context, msg)
            }
        }

        override fun onCancel() {
            setListener(null)
        }

        /**
         * For login, any warning code ends the flow and shows it to the user.
         */
        override fun onWarning(code: Int) {
            setListener(null)
            scope.launch(Dispatchers.Main) {
                Toaster.show(context, "QQ 登录已中断（code=$code）")
            }
        }
    }

    class NicknameListener(
        private val context: Context,
    ) : IUiListener {
        override fun onComplete(response: Any?) {
            try {
                val j = response as? JSONObject ?: return
                val nick = j.optString("nickname").trim()
                if (nick.isNotEmpty()) {
                    PrefsStore.getInstance(context.applicationContext)
                        .putString("account_qq_nickname", nick)
                    // Runs only after a non-empty nickname has been stored. Exceptions here are
                    // swallowed like the rest of this callback.
                    app.profile.ProfileRepository.getOrCreateDisplayId(context.applicationContext)
                }
            } catch (_: Throwable) {
            }
        }

        /**
         * On failure or cancel, any previously stored nickname is left unchanged.
         */
        override fun onError(error: UiError?) {}
        override fun onCancel() {}
        override fun onWarning(code: Int) {}
    }
}
