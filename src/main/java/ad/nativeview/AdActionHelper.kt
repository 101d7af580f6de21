package ad.nativeview

import android.app.Activity
import android.content.Intent
import android.graphics.Outline
import android.net.Uri
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.Button
import android.widget.ImageView
import app.navigation.NavControllerHolder
import app.navigation.navigateToRoute
import coil.Coil
import coil.request.ImageRequest
import com.velrilio.sdk.natives.WMNativeAdData

/**
 * 自渲染原生广告的公共绑定：封面图、外显平台名、点击区域注册、CTA 文案、圆角与应用信息链接。
 */
object AdActionHelper {

    /** 首图优先，否则用图标；都为空时不加载，封面保持原样 */
    fun loadPoster(poster: ImageView, adData: WMNativeAdData) {
        val imageUrl = adData.imageList?.firstOrNull()?.imageUrl?.takeUnless { it.isBlank() } ?: adData.iconUrl
        if (imageUrl.isNullOrBlank()) return
        Coil.imageLoader(poster.context).enqueue(
            ImageRequest.Builder(poster.context)
                .data(imageUrl)
                .target(poster)
                .build()
        )
    }

    /** 外显平台名加 "广告" 后缀，未知平台只有 "广告" */
    fun getAdName(adData: WMNativeAdData): String = AdPlatformNames.INSTANCE.getAdLabel(adData.networkId)

    /**
     * 把可点击区域、CTA 与不感兴趣按钮交给 SDK 注册；点击与曝光由 SDK 经 interaction listener 回报。
     */
    fun bindInteraction(
        activity: Activity,
        adData: WMNativeAdData,
        adView: View,
        clickViews: List<View>,
        cta: View,
        dislike: View,
    ) {
        adData.bindViewForInteraction(activity, adView, clickViews.toMutableList(), mutableListOf(cta), dislike)
    }

    /** SDK 提供 CTA 文案时覆盖渲染器已设的默认文案 */
    fun bindCta(adData: WMNativeAdData, cta: Button) {
        adData.ctaText?.takeIf { it.isNotBlank() }?.let { cta.text = it }
    }

    fun setRoundCorner(view: View, radiusPx: Float) {
        view.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(v: View, outline: Outline) {
                outline.setRoundRect(0, 0, v.width, v.height, radiusPx)
            }
        }
        view.clipToOutline = true
    }

    /** 下载类广告的功能介绍/权限/隐私链接：应用内网页打开，导航未就绪时交给浏览器 */
    fun openUrl(activity: Activity, url: String?, title: String) {
        if (url.isNullOrBlank()) return
        val controller = NavControllerHolder.controller
        if (controller != null) {
            controller.navigateToRoute(title, url)
        } else {
            runCatching { activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
        }
    }
}
