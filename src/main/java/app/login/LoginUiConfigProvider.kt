/*
 * Builds the one-click login authorization page settings for the quick-login SDK and shows that
 * page as a dialog sized from the screen. createUnifyUiConfig gets the screen size in dp from the
 * two helper methods and scales it to 80% width and 50% height. It then sets the status bar,
 * navigation, masked number, slogan, login button, privacy text and checkbox options on one
 * UnifyUiConfig.Builder and builds it with the given context. The caller's click listener is
 * attached, so the caller receives the page's click events. No state is kept between calls.
 */
package app.login

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import com.netease.nis.quicklogin.helper.UnifyUiConfig
import com.netease.nis.quicklogin.listener.ClickEventListener

/**
 *
 * 一键登录授权页的UI配置
 */
object LoginUiConfigProvider {

    fun createUnifyUiConfig(context: Context, clickEventListener: ClickEventListener
    ): UnifyUiConfig {
        // Example: a screen 1080 px wide at density 3.0 is 360 dp, so (0.8 * 360).toInt() gives
        // 288; toInt truncates any fraction.
        val width: Int = (0.8 * LoginUiConfigProvider.getScreenWidthDp(
            context
        )).toInt()
        // Example: 2340 px at density 3.0 is 780 dp, so the height is 390. Both values become the
        // dialog size in setDialogMode further down.
        val height: Int = (0.5 * LoginUiConfigProvider.getScreenHeightDp(
            context
        )).toInt()

        // The builder is local, so each call returns a separate config that carries only the
        // listener passed to this call.
        val builder = UnifyUiConfig.Builder()
        // 状态栏背景色
        builder.setStatusBarColor(Color.parseColor("#ffffff"))
        //设置状态栏文本是深色
        builder.setStatusBarDarkColor(true)
        builder.setNavigationHeight(48)
        builder.setNavigationTitle(" ")
        //导航栏返回
        builder.setNavigationIconMargin(15)
        builder.setNavigationIcon("login_demo_close")
        builder.setNavigationIconGravity(Gravity.RIGHT)
        builder.setHideLogo(true)
        //号码
        builder.setMaskNumberColor(Color.BLACK)
        builder.setMaskNumberSize(25)
        builder.setMaskNumberTypeface(Typeface.SERIF)
        builder.setMaskNumberTopYOffset(40)
        //品牌
        builder.setSloganSize(13)
        builder.setSloganColor(Color.parseColor("#9A9A9A"))
        builder.setSloganTopYOffset(80)
        // 登录按钮
        builder.setLoginBtnText("一键登录")
        builder.setLoginBtnTextColor(Color.WHITE)
        builder.setLoginBtnBackgroundRes("yd_login_auth_btn")
        builder.setLoginBtnWidth(240)
        builder.setLoginBtnHeight(45)
        builder.setLoginBtnTextSize(15)
        builder.setLoginBtnTopYOffset(130)
        //协议
        builder.setPrivacyTextStart("我已阅读并同意")
        builder.setProtocolText("《示例漫画用户协议》")
        builder.setProtocolLink("https://www.baidu.com")
        builder.setProtocol2Text("《示例漫画隐私政策》")
        builder.setProtocol2Link("https://www.baidu.com")
        builder.setPrivacyTextEnd("")
        builder.setPrivacyTextColor(Color.parseColor("#292929")) /*XX协议部分的文字颜色*/
        builder.setPrivacyProtocolColor(Color.parseColor("#FF7700")) /*隐私条款页面字样颜色*/
        builder.setPrivacyDialogProtocolColor(Color.parseColor("#FF7700"))/*隐私条款弹窗字样颜色*/
        builder.setPrivacyDialogBtnAgreeTextColor(Color.WHITE)
        builder.setPrivacyDialogBtnAgreeBg("yd_login_auth_btn")
        builder.setPrivacySize(13)
        builder.setPrivacyBottomYOffset(54)
        //供左对齐时，隐私信息与左边的边距
        builder.setPrivacyMarginLeft(20)
        builder.setPrivacyState(false)
        builder.setPrivacyMarginRight(20)
        builder.setPrivacyTextMarginLeft(8)
        builder.setPrivacyTextGravityCenter(true)
        builder.setPrivacyTextLayoutGravity(Gravity.CENTER)
        builder.setPrivacyCheckBoxWidth(20)
        builder.setPrivacyCheckBoxHeight(20)
        builder.setHidePrivacySmh(false)
        // 勾选框，选中与未选中状态的图片名称
        builder.setCheckedImageName("gou")
        builder.setUnCheckedImageName("quan")
        //协议页面的标题
        builder.setProtocolPageNavTitle(
            "移动服务及隐私协议",
            "联通服务及隐私协议",
            "电信服务及隐私协议"
        )
        //协议页面导航栏颜色
        builder.setProtocolPageNavColor(Color.parseColor("#FFFFFF"))
        //设置弹框模式
        builder.setDialogMode(true, width, height, 0, 0, false)
        //关闭协议弹窗模式
        builder.setProtocolDialogMode(false)
        //授权页面背景图
        builder.setBackgroundImage("shape_yd_dialog_white_10")
        //禁止返回键
        builder.setBackPressedAvailable(false)
        //设置勾选框顶部对齐
        builder.setCheckBoxGravity(Gravity.TOP)
        // 点击事件监听
        builder.setClickEventListener(clickEventListener)

        // The config is built with the same context that supplied the screen size.
        return builder.build(context)
    }

    /**
     * Divides the pixel height by the display density to get dp, truncating toward zero. The value
     * comes from the current displayMetrics, so it changes with orientation.
     */
    fun getScreenHeightDp(context: Context): Int {
        val density = context.resources.displayMetrics.density
        return (context.resources.displayMetrics.heightPixels / density).toInt()
    }

    /**
     * Same conversion for width; in landscape the width is the longer side, so the dialog is
     * wider.
     */
    fun getScreenWidthDp(context: Context): Int {
        val density = context.resources.displayMetrics.density
        return (context.resources.displayMetrics.widthPixels / density).toInt()
    }
}
