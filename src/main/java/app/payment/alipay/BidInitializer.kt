/*
 * Connects the app to the WeChat open SDK for login, payment and web page sharing. All entry
 * points share one lazily created IWXAPI from obtainApi. Login and payment store their callback
 * before sendReq. The WeChat entry activities later pass the reply intent to handleIntent, whose
 * EventHandler takes the stored callback, clears it and reports the outcome.
 */
package app.payment.alipay

import android.app.Activity
import android.content.Context
import android.content.Intent
import app.common.Logger
import app.common.Toaster
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 微信开放平台：初始化、微信登录（授权码）、微信支付，以及 WXEntryActivity / WXPayEntryActivity
 * 收到的回调分发。AppId 常量写死在本文件。
 */
object BidInitializer {

    /** 微信开放平台 AppId（用于登录/支付鉴权） */
    private const val WECHAT_APP_ID = "YOUR_WECHAT_APP_ID"

    /** 服务端下单返回的 App 支付参数 */
    data class WxPayRequest(
        val appId: String,
        val partnerId: String,
        val prepayId: String,
        val packageValue: String,
        val nonceStr: String,
        val timeStamp: String,
        val sign: String,
    )

    /**
     * EventHandler maps the SDK error code to these: OK gives Success, user cancel gives Cancel,
     * and every other code gives Fail.
     */
    enum class WxPayResult { Success, Cancel, Fail }

    /**
     * Created at most once under the lock in obtainApi and then reused; volatile so the unlocked
     * first read sees an instance published by another thread.
     */
    @Volatile
    private var api: IWXAPI? = null

    /** Only the latest login and the latest payment wait for a reply. */
    @Volatile
    private var loginCallback: ((String) -> Unit)? = null

    /**
     * Set by start and cleared when the payment reply arrives, when sendReq fails, or by clear.
     */
    @Volatile
    private var payCallback: ((WxPayResult) -> Unit)? = null

    /** 隐私同意后由 SplashSdkInitializer 调用：创建 IWXAPI 并注册 AppId */
    fun initBid(context: Context) {
        obtainApi(context, WECHAT_APP_ID)
    }

    private fun obtainApi(context: Context, appId: String): IWXAPI? {
        // A blank appId gives null; once an instance exists it is returned for any appId, so a
        // payment's appId only counts if it creates the first one.
        if (appId.isBlank()) return null
        api?.let { return it }
        // The second check inside the lock keeps two threads that both saw null from creating and
        // registering two instances.
        synchronized(this) {
            api?.let { return it }
            return try {
                WXAPIFactory.createWXAPI(context.applicationContext, appId, true).also {
                    it.registerApp(appId)
                    api = it
                }
            } catch (e: Throwable) {
                // Nothing is cached on failure, so the next call tries to create the instance
                // again.
                Logger.helper.error("WeChat createWXAPI failed: ${e.message}")
                null
            }
        }
    }

    /**
     * 拉起微信授权登录；用户同意后 [onCode] 在主线程收到授权码，取消或失败时不回调。
     */
    fun loginWeChat(activity: Activity, onCode: (String) -> Unit) {
        val wx = obtainApi(activity, WECHAT_APP_ID)
        if (wx == null) {
            Toaster.show(activity, "请先在工程中配置微信 AppId")
            return
        }
        if (!wx.isWXAppInstalled) {
            Toaster.show(activity, "请先安装微信客户端")
            return
        }
        // Stored before sending so the reply finds its receiver; a second login before the first
        // reply replaces the earlier callback.
        loginCallback = onCode
        val req = SendAuth.Req().apply {
            scope = "snsapi_userinfo"
            state = "wx_login_${System.currentTimeMillis()}"
        }
        // If the SDK refuses to send, the callback is dropped so no later reply invokes it.
        if (!wx.sendReq(req)) {
            loginCallback = null
            Toaster.show(activity, "微信登录调起失败")
        }
    }

    /**
     * 调起微信支付。返回 false 表示未能调起（此时 [callback] 不会被调用）。
     */
    fun start(activity: Activity, params: WxPayRequest, callback: (WxPayResult) -> Unit): Boolean {
        // Unlike login and sharing, a missing instance returns false here without a toast.
        val wx = obtainApi(activity, params.appId) ?: return false
        if (!wx.isWXAppInstalled) {
            Toaster.show(activity, "请先安装微信客户端")
            return false
        }
        payCallback = callback
        val req = PayReq().apply {
            appId = params.appId
            partnerId = params.partnerId
            prepayId = params.prepayId
            packageValue = params.packageValue
            nonceStr = params.nonceStr
            timeStamp = params.timeStamp
            sign = params.sign
        }
        val sent = wx.sendReq(req)
        if (!sent) payCallback = null
        return sent
    }

    /**
     * 分享网页到微信会话（[toTimeline] 为 true 时分享到朋友圈）。返回 false 表示未能调起。
     */
    fun shareWebPage(activity: Activity, title: String, description: String, url: String, toTimeline: Boolean): Boolean {
        val wx = obtainApi(activity, WECHAT_APP_ID)
        if (wx == null) {
            Toaster.show(activity, "请先在工程中配置微信 AppId")
            return false
        }
        if (!wx.isWXAppInstalled) {
            Toaster.show(activity, "请先安装微信客户端")
            return false
        }
        val message = WXMediaMessage(WXWebpageObject().apply { webpageUrl = url }).apply {
            // Title and description are cut to the SDK length limits with take, which keeps the
            // leading characters.
            this.title = title.take(WXMediaMessage.TITLE_LENGTH_LIMIT)
            this.description = description.take(WXMediaMessage.DESCRIPTION_LENGTH_LIMIT)
        }
        val req = SendMessageToWX.Req().apply {
            transaction = "share_${System.currentTimeMillis()}"
            this.message = message
            scene = if (toTimeline) SendMessageToWX.Req.WXSceneTimeline else SendMessageToWX.Req.WXSceneSession
        }
        return wx.sendReq(req)
    }

    /** WXEntryActivity / WXPayEntryActivity 收到的 Intent 交给 SDK 解析并分发结果 */
    fun handleIntent(activity: Activity, intent: Intent?) {
        if (intent == null) return
        // Without an instance the intent is ignored, so any pending callback stays set.
        val wx = obtainApi(activity, WECHAT_APP_ID) ?: return
        try {
            // Parsing errors from the SDK are logged and swallowed so they do not propagate to the
            // entry activity.
            wx.handleIntent(intent, EventHandler)
        } catch (e: Throwable) {
            Logger.helper.error("WeChat handleIntent failed: ${e.message}")
        }
    }

    /** 退出登录时丢弃尚未返回的登录/支付回调 */
    fun clear() {
        loginCallback = null
        payCallback = null
    }

    private object EventHandler : IWXAPIEventHandler {
        override fun onReq(req: BaseReq?) {}

        /**
         * Each branch copies the pending callback and clears the field before invoking it, so one
         * reply reaches at most one caller and a repeated reply finds nothing.
         */
        override fun onResp(resp: BaseResp?) {
            when (resp) {
                is SendAuth.Resp -> {
                    val callback = loginCallback
                    loginCallback = null
                    val code = resp.code?.trim().orEmpty()
                    // Only a granted authorization with a code reaches the caller.
                    if (resp.errCode == BaseResp.ErrCode.ERR_OK && code.isNotEmpty()) {
                        callback?.invoke(code)
                    } else {
                        // Cancelled or denied logins, or an empty code, are only logged; the login
                        // caller gets no call.
                        Logger.helper.error("微信登录未完成 errCode=${resp.errCode} errStr=${resp.errStr}")
                    }
                }
                is PayResp -> {
                    val callback = payCallback
                    payCallback = null
                    val result = when (resp.errCode) {
                        BaseResp.ErrCode.ERR_OK -> WxPayResult.Success
                        BaseResp.ErrCode.ERR_USER_CANCEL -> WxPayResult.Cancel
                        else -> WxPayResult.Fail
                    }
                    callback?.invoke(result)
                }
                else -> Unit
            }
        }
    }
}
