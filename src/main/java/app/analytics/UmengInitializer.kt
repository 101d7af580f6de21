/*
 * Sets up Umeng analytics, crash reporting and push. preInit, in the main process only, installs a
 * ChannelResolver as channelProvider and calls UMConfigure.preInit. initUmeng later submits the
 * privacy grant, calls UMConfigure.init, then configures UMCrash and push with its vendor
 * registrations. getChannel falls back to the manifest UMENG_CHANNEL whenever no provider is set,
 * so calls before preInit, or in other processes, use the manifest value. onAppStart2 reports app
 * start at most once per process.
 */
package app.analytics

import android.content.Context
import android.text.TextUtils
import app.analytics.OaidInitializer.isMainProcess
import app.common.Logger
import app.common.PushLogger
import app.store.PrefsStore
import app.deeplink.DeepLinkRouter
import com.bytedance.hume.readapk.HumeSDK
import com.kwai.monitor.payload.TurboHelper
import com.tencent.vasdolly.helper.ChannelReaderUtil
import com.umeng.commonsdk.UMConfigure
import com.umeng.message.PushAgent
import com.umeng.message.UmengNotificationClickHandler
import com.umeng.message.api.UPushRegisterCallback
import com.umeng.message.entity.UMessage
import com.umeng.umcrash.UMCrash
import org.android.agoo.honor.HonorRegister
import org.android.agoo.huawei.HuaWeiRegister
import org.android.agoo.mezu.MeizuRegister
import org.android.agoo.oppo.OppoRegister
import org.android.agoo.vivo.VivoRegister
import org.android.agoo.xiaomi.MiPushRegistar
import push.UmengPushDispatcher
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Umeng 友盟初始化器
 */
object UmengInitializer {

    /**
     * Implementations signal "no channel" with null, and getChannel treats an empty string the
     * same way.
     */
    interface ChannelProvider {
        /** 返回null表示不可用 */
        fun getChannel(): String?
    }

    /**
     * 可选渠道来源；未设置或返回空时使用 manifest 中的 UMENG_CHANNEL
     */
    @Volatile private var channelProvider: ChannelProvider? = null

    /** 渠道解析：依次尝试 Hume、Turbo、VasDolly 渠道，均为空时返回 null */
    private class ChannelResolver(
        private val context: Context,
        private val applicationContext: Context
    ) : ChannelProvider {
        /**
         * The first non-empty source wins: if Hume returns "" and Turbo returns "abc", the result
         * is "abc" and VasDolly is never read. Hume and Turbo get the context given to preInit,
         * while VasDolly gets the application context.
         */
        override fun getChannel(): String? {
            HumeSDK.getChannel(context).takeIf { !TextUtils.isEmpty(it) }?.let { return it }
            TurboHelper.getChannel(context).takeIf { !TextUtils.isEmpty(it) }?.let { return it }
            val channelFromWalle: String? = ChannelReaderUtil.getChannel(applicationContext)
            return channelFromWalle.takeIf { !TextUtils.isEmpty(it) }
        }
    }

    /**
     * If the provider yields null or "", the manifest value is used, and a missing manifest entry
     * makes the result "".
     */
    fun getChannel(context: Context): String =
        channelProvider?.getChannel()?.takeIf { it.isNotEmpty() } ?: getManifestChannel(context)

    /**
     * A non-string meta-data value comes back as its toString form, and a null one comes back as
     * "".
     */
    fun getManifestChannel(context: Context): String =
        DeepLinkRouter.readMetaData(context, "UMENG_CHANNEL")?.toString().orEmpty()

    /**
     * 正式初始化：提交隐私授权结果后 init，并初始化 APM 与推送
     */
    fun initUmeng(context: Context) {
        val applicationContext = context.applicationContext
        // 先提交隐私授权结果，再 init
        try {
            // The grant is submitted before init, and a failure here is only logged, so init still
            // proceeds.
            UMConfigure.submitPolicyGrantResult(applicationContext, true)
        } catch (e: Exception) {
            Logger.helper.logException(e)
            Logger.helper.error("UmengSdk: submitPolicyGrantResult failed: " + e.message)
        }
        // The channel is looked up again here, so it matches the preInit channel only when preInit
        // set channelProvider in this process.
        UMConfigure.init(
            applicationContext,
            "YOUR_UMENG_APPKEY",
            getChannel(applicationContext),
            UMConfigure.DEVICE_TYPE_PHONE,
            "YOUR_UMENG_MESSAGE_SECRET"
        )
        // 关闭控制台日志
        UMConfigure.setLogEnabled(false)
        // 初始化 APM 崩溃采集
        initUmengCrash(applicationContext)
        // 消息推送
        initPush(applicationContext)
    }

    /** UMCrash 初始化：开启 Java/Native/ANR 日志，并设置版本 1.0.1、渠道与当前时间 */
    private fun initUmengCrash(context: Context) {
        try {
            val configBundle = android.os.Bundle().apply {
                putBoolean("enableJavaLog", true)
                putBoolean("enableNativeLog", true)
                putBoolean("enableANRLog", true)
            }
            UMCrash.initConfig(configBundle)
            // The timestamp is taken at runtime, when this method runs. Locale.US keeps the digits
            // ASCII.
            val buildTime = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US)
                .format(java.util.Date())
            UMCrash.setAppVersion("1.0.1", getChannel(context), buildTime)
            Logger.helper.http("UmengSdk: UMCrash.initConfig OK")
        } catch (e: Exception) {
            Logger.helper.logException(e)
            Logger.helper.error("UmengSdk APM init failed: ${e.message}")
        }
    }

    /**
     * 推送初始化（注册回调 + 厂商注册）
     */
    private fun initPush(context: Context) {
        val push = PushAgent.getInstance(context)
        // The click handler is attached before register so that clicks are routed through
        // UmengClickHandler; vendor channels are registered after the base push registration.
        push.notificationClickHandler = UmengClickHandler()
        push.register(PushRegisterCallback(context))
        registerPushVendors(context)
    }

    private val appStartOnce = AtomicBoolean(false)

    /**
     * 启动统计：进程内仅首次调用 PushAgent.onAppStart()，避免重复上报。
     */
    fun onAppStart2(context: Context) {
        // compareAndSet lets exactly one caller through even under concurrent calls, and the flag
        // is never cleared for the life of the process.
        if (!appStartOnce.compareAndSet(false, true)) return
        PushAgent.getInstance(context.applicationContext).onAppStart()
        Logger.helper.http("UmengSdk: PushAgent.onAppStart (once per process)")
    }

    /**
     * 友盟预初始化
     */
    fun preInit(context: Context) {
        val applicationContext = context.applicationContext
        val isMainProcess = applicationContext.isMainProcess()

        // 仅在主进程预初始化；其他进程直接返回
        if (!isMainProcess) {
            // Returning here leaves channelProvider null, so later getChannel calls in this
            // process read only the manifest.
            return
        }

        channelProvider = ChannelResolver(
            context = context,
            applicationContext = applicationContext
        )
        val umengChannel = getChannel(context)
        // 渠道来源统一由 getChannel 内部维护
        PushLogger.logMessage("UMConfigure.preInit channel: $umengChannel")
        UMConfigure.preInit(
            context,
            "YOUR_UMENG_APPKEY",
            umengChannel
        )
    }

    private class PushRegisterCallback(
        private val context: Context
    ) : UPushRegisterCallback {
        override fun onSuccess(deviceToken: String?) {
            Logger.helper.mixPush("注册成功 deviceToken:$deviceToken")
            // A null token is stored as "", overwriting any token saved earlier.
            PrefsStore.getInstance(context).putString("umeng_device_token", deviceToken.orEmpty())
        }

        override fun onFailure(code: String?, desc: String?) {
            Logger.helper.mixPush("注册失败 code:$code, desc:$desc")
        }
    }

    private class UmengClickHandler : UmengNotificationClickHandler() {
        override fun dealWithCustomAction(context: Context, msg: UMessage) {
            super.dealWithCustomAction(context, msg)
            // Only this action forwards the push payload to UmengPushDispatcher, as the raw JSON
            // string, or "" when raw is null. The other overrides just log after calling super.
            val raw = msg.raw?.toString().orEmpty()
            Logger.helper.error("Umeng push dealWithCustomAction:\n$raw")
            UmengPushDispatcher.dispatchPush(context, raw, null)
        }

        override fun launchApp(context: Context, msg: UMessage) {
            super.launchApp(context, msg)
            Logger.helper.error("Umeng push launchApp:\n${msg.raw}")
        }

        override fun openActivity(context: Context, msg: UMessage) {
            super.openActivity(context, msg)
            Logger.helper.error("Umeng push openActivity:\n${msg.raw}")
        }

        override fun openUrl(context: Context, msg: UMessage) {
            super.openUrl(context, msg)
            Logger.helper.error("Umeng push openUrl:\n${msg.raw}")
        }

        override fun dismissNotification(context: Context, msg: UMessage) {
            super.dismissNotification(context, msg)
            Logger.helper.error("Umeng push dismissNotification:\n${msg.raw}")
        }
    }

    /**
     * Each vendor gets its own try block, so an exception from one vendor is logged and the
     * remaining vendors still register.
     */
    private fun registerPushVendors(context: Context) {
        try {
            if (!"".isBlank() && !"".isBlank()) {
                MiPushRegistar.register(context, "", "", false)
            }
        } catch (e: Exception) {
            Logger.helper.logException(e)
            Logger.helper.error("Umeng push vendor[xiaomi] ${e.message}")
        }

        try {
            VivoRegister.register(context)
            val pushClient = com.vivo.push.PushClient.getInstance(context)
            // The support flag is only logged and does not change any behaviour.
            val supportVivoPush = pushClient.isSupport
            Logger.helper.mixPush("Vivo isSupport:$supportVivoPush")
        } catch (e: Exception) {
            Logger.helper.logException(e)
            Logger.helper.error("Umeng push vendor[vivo] ${e.message}")
        }

        try {
            if (!"YOUR_OPPO_APPKEY".isBlank() && !"YOUR_OPPO_APPSECRET".isBlank()) {
                OppoRegister.register(context, "YOUR_OPPO_APPKEY", "YOUR_OPPO_APPSECRET")
            }
        } catch (e: Exception) {
            Logger.helper.logException(e)
            Logger.helper.error("Umeng push vendor[oppo] ${e.message}")
        }

        try {
            HuaWeiRegister.register(context)
        } catch (e: Exception) {
            Logger.helper.logException(e)
            Logger.helper.error("Umeng push vendor[huawei] ${e.message}")
        }

        try {
            if (!"".isBlank() && !"".isBlank()) {
                MeizuRegister.register(context, "", "")
            }
        } catch (e: Exception) {
            Logger.helper.logException(e)
            Logger.helper.error("Umeng push vendor[meizu] ${e.message}")
        }

        try {
            HonorRegister.register(context)
        } catch (e: Exception) {
            Logger.helper.logException(e)
            Logger.helper.error("Umeng push vendor[honor] ${e.message}")
        }
    }
}
