package app.update

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import app.common.Toaster
import app.deeplink.DeepLinkRouter
import app.deeplink.RomUtils
import java.util.Locale

/*
 * 应用商店工具函数
 * 
 * 提供跳转应用商店的功能，根据设备厂商选择对应的商店。
 * 
 * 支持的商店：
 * - 华为：AppGallery
 * - 小米：MIUI 应用商店
 * - OPPO：OPPO 应用商店
 * - vivo：vivo 应用商店
 * - 荣耀：荣耀应用市场，其次 AppGallery
 * - 魅族：Meizu 应用商店
 * - 基于 ROM 的备用判断（EMUI、MIUI、Flyme）
 * 
 * 功能：
 * - 根据厂商自动选择对应的应用商店
 * - 支持多种 URI 格式（market://、mimarket://、vivomarket:// 等）
 * - 商店都无法打开时改为打开下载链接
 * 
 * 实现原理：
 * - 通过 Build.MANUFACTURER 和 Build.BRAND 检测设备厂商
 * - 使用 RomUtils.getRomType 获取 ROM 类型作为备用判断
 * - 优先使用厂商专属商店的 URI scheme
 * - 最后尝试不指定包名的 market://，由系统选择商店
 */

fun createMarketIntent(uri: String, storePackage: String? = null): Intent {
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
    // The context passed in need not be an Activity, and starting an activity from a non-Activity
    // context requires FLAG_ACTIVITY_NEW_TASK.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    if (storePackage != null) {
        // With a package set, only that store app can handle the intent. When it is null, any app
        // that handles the URI may be used.
        intent.setPackage(storePackage)
    }
    return intent
}

/**
 * 按厂商生成商店 Intent 列表，末尾附加通用 market:// Intent，并按包名和数据去重
 */
fun buildStoreIntents(vendor: String, packageName: String): List<Intent> {
    val targets = when (vendor) {
        "huawei" -> listOf(
            MarketTarget("appmarket://details?id=$packageName", "com.huawei.appmarket")
        )
        "xiaomi" -> listOf(
            MarketTarget("mimarket://details?id=$packageName", "com.xiaomi.market")
        )
        "oppo" -> listOf(
            MarketTarget("oppomarket://details?packagename=$packageName", "com.heytap.market"),
            MarketTarget("oppomarket://details?packagename=$packageName", "com.oppo.market"),
            MarketTarget("market://details?id=$packageName", "com.heytap.market")
        )
        "vivo" -> listOf(
            MarketTarget("vivomarket://details?id=$packageName", "com.bbk.appstore"),
            MarketTarget("market://details?id=$packageName", "com.bbk.appstore")
        )
        "honor" -> listOf(
            MarketTarget("market://details?id=$packageName", "com.hihonor.appmarket"),
            MarketTarget("appmarket://details?id=$packageName", "com.huawei.appmarket")
        )
        "meizu" -> listOf(
            MarketTarget("mstore://details?package_name=$packageName", "com.meizu.mstore")
        )
        else -> listOf()
    }

    return targets
        .map { createMarketIntent(it.uri, it.storePackage) }
        .plus(createMarketIntent("market://details?id=$packageName"))
        .distinctBy { "${it.`package`}:${it.dataString}" }
}

fun openDownloadUrl(context: Context, downloadUrl: String) {
    if (downloadUrl.trim().isEmpty()) {
        Toaster.showOnMainThread(context, "暂无下载地址")
        return
    }
    // Failures from the router are caught and shown as a toast instead of being thrown.
    runCatching {
        DeepLinkRouter.openInExternalApp(context, downloadUrl.trim())
    }.onFailure {
        Toaster.showOnMainThread(context, "无法打开下载链接")
    }
}

/**
 * 依次尝试打开应用商店，成功打开时返回 true
 */
fun hasMarketApp(context: Context): Boolean {
    val pkg = context.packageName
    val vendor = getStoreVendor()
    val intents = buildStoreIntents(vendor, pkg)
    // The return inside forEach leaves hasMarketApp at the first intent that actually starts an
    // activity, so later intents are not tried. Calling this function launches a store as a side
    // effect.
    intents.forEach { if (tryStartActivity(context, it)) return true }
    return false
}

/**
 * 优先应用商店，否则跳转到指定下载地址
 */
fun openMarketOrDownload(context: Context, downloadUrl: String) {
    val hasMarket = hasMarketApp(context)
    if (hasMarket) return
    openDownloadUrl(context, downloadUrl)
}

/**
 * 获取商店类型
 * 
 * 根据设备厂商和品牌信息返回对应的应用商店类型标识。
 * 优先根据 MANUFACTURER 和 BRAND 判断，如果无法判断则使用 ROM 类型。
 * 
 * @return 商店类型标识：honor、huawei、xiaomi、oppo、vivo、meizu 或 generic
 */
fun getStoreVendor(): String {
    val manufacturer = Build.MANUFACTURER.trim().lowercase(Locale.US)
    val brand = Build.BRAND.trim().lowercase(Locale.US)
    
    // 根据厂商和品牌判断
    when {
        // The order matters. Honor is tested before Huawei, so a manufacturer of "huawei" with a
        // brand of "honor" gives "honor".
        manufacturer.contains("honor") || brand.contains("honor") -> return "honor"
        manufacturer.contains("huawei") || brand.contains("huawei") -> return "huawei"
        manufacturer.contains("xiaomi") || brand.contains("xiaomi") ||
        brand.contains("redmi") || brand.contains("poco") -> return "xiaomi"
        manufacturer.contains("oppo") || brand.contains("oppo") ||
        brand.contains("realme") || manufacturer.contains("oneplus") ||
        brand.contains("oneplus") -> return "oppo"
        manufacturer.contains("vivo") || brand.contains("vivo") ||
        brand.contains("iqoo") -> return "vivo"
        manufacturer.contains("meizu") || brand.contains("meizu") -> return "meizu"
    }
    
    // This is reached only when no manufacturer or brand substring matched.
    return when (RomUtils.getRomType().uppercase(Locale.US)) {
        "EMUI" -> "huawei"
        "MIUI" -> "xiaomi"
        "FLYME" -> "meizu"
        else -> "generic"
    }
}

/**
 * 尝试启动 Activity
 * 
 * 尝试启动指定的 Intent，如果目标不存在或启动失败则返回 false。
 * 
 * @param context 上下文对象
 * @param intent 要启动的 Intent
 * @return 如果启动成功返回 true，否则返回 false
 */
fun tryStartActivity(context: Context, intent: Intent): Boolean {
    val pm = context.packageManager
    // A null resolve result means no handler exists, so the intent is skipped without calling
    // startActivity.
    val resolved = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)
    if (resolved == null) return false
    // Any exception thrown by startActivity becomes false, so the caller moves on to the next
    // intent.
    return runCatching {
        context.startActivity(intent)
        true
    }.getOrDefault(false)
}
