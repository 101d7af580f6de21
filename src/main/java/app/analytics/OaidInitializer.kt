/*
 * Starts the MSA device-identifier SDK with the application context and, when its callback reports
 * support and a non-blank OAID, saves that OAID in PrefsStore under "device_oaid". initOaid
 * returns whatever InitSdk returns, or -1 if the call throws, while the callback catches and logs
 * its own errors. The isMainProcess extension is also imported by UmengInitializer.
 */
package app.analytics

import android.app.ActivityManager
import android.content.Context
import android.util.Log
import app.store.PrefsStore
import com.bun.miitmdid.core.MdidSdkHelper
import com.bun.miitmdid.interfaces.IdSupplier

/**
 * OaidInitializer — MSA OAID 采集：初始化 MdidSdkHelper，并在回调中保存 OAID
 *
 * MSA 回调语义说明：
 * - `isSupported == false`：表示「当前设备不支持 OAID」，此时不保存 OAID。
 */
object OaidInitializer {

    private const val TAG = "OaidSdk"

    /**
     * 初始化MSA OAID SDK
     * @param context 任意 Context，内部使用 applicationContext
     * @return InitSdk 的返回码；InitSdk 抛出异常时返回 -1
     *
     * 其中：
     * - isSupported == false 表示当前设备不支持 OAID（设备限制，OAID 为空）。
     */
    fun initOaid(context: Context): Int {
        // The callback may fire after this method returns, so only the application context is
        // captured, never a possibly short-lived Activity.
        val applicationContext = context.applicationContext
        Log.d(TAG, "InitSdk start, mainProcess=${applicationContext.isMainProcess()}")

        return try {
            MdidSdkHelper.InitSdk(applicationContext, true) { isSupported, supplier ->
                onOaidCallback(applicationContext, isSupported, supplier)
            }
        } catch (t: Throwable) {
            // Any Throwable, including Errors, becomes the -1 return code.
            Log.e(TAG, "MdidSdkHelper.InitSdk threw", t)
            -1
        }
    }

    private fun onOaidCallback(
        context: Context,
        isSupported: Boolean,
        supplier: IdSupplier?
    ) {
        try {
            if (isSupported) {
                val oaid = supplier?.oaid
                Log.d(TAG, "OAID callback: isSupported=$isSupported, oaid=$oaid")
            // A null supplier gives a null oaid, so nothing is written and any earlier saved value
            // stays.
            if (!oaid.isNullOrBlank()) {
                PrefsStore.getInstance(context).putString("device_oaid", oaid)
            }
            } else {
                Log.d(TAG, "OAID callback: device not supported")
            }
        } catch (t: Throwable) {
            Log.e(TAG, "InitSdk listener error", t)
        }
    }

    /** 当前进程是否为主进程；无法判断时返回 true */
    fun Context.isMainProcess(): Boolean {
        val pid = android.os.Process.myPid()
        // Each failed lookup answers true, so callers treat an unknown process as main; a name
        // such as "pkg:remote" differs from "pkg" and gives false.
        val am = getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return true
        val process = am.runningAppProcesses?.firstOrNull { it.pid == pid } ?: return true
        val processName = process.processName ?: return true
        return processName == packageName
    }
}
