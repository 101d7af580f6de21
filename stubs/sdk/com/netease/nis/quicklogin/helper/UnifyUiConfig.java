// Stand-in for the NetEase Yidun one-click login page configuration
// (com.netease.nis.quicklogin.helper.UnifyUiConfig), which no registry serves. The builder keeps
// every value under its setter's name; the stand-in shows no login page.
package com.netease.nis.quicklogin.helper;

import android.content.Context;

import com.netease.nis.quicklogin.listener.ClickEventListener;

import java.util.HashMap;
import java.util.Map;

public class UnifyUiConfig {

    private final Map<String, Object> values;
    private final ClickEventListener clickEventListener;

    private UnifyUiConfig(Map<String, Object> values, ClickEventListener clickEventListener) {
        this.values = values;
        this.clickEventListener = clickEventListener;
    }

    /**
     * This stub keeps no typed fields, unlike the SDK's config: each value comes back under its
     * setter's name without "set", so after setLoginBtnText("x") a get("LoginBtnText") gives "x",
     * and a name never set gives null.
     */
    public Object get(String name) {
        return values.get(name);
    }

    public ClickEventListener getClickEventListener() {
        return clickEventListener;
    }

    public static class Builder {
        private final Map<String, Object> values = new HashMap<>();
        private ClickEventListener clickEventListener;

        public Builder setStatusBarColor(int value) {
            values.put("StatusBarColor", value);
            return this;
        }

        public Builder setStatusBarDarkColor(boolean value) {
            values.put("StatusBarDarkColor", value);
            return this;
        }

        public Builder setNavigationHeight(int value) {
            values.put("NavigationHeight", value);
            return this;
        }

        public Builder setNavigationTitle(String value) {
            values.put("NavigationTitle", value);
            return this;
        }

        public Builder setNavigationIconMargin(int value) {
            values.put("NavigationIconMargin", value);
            return this;
        }

        public Builder setNavigationIcon(String value) {
            values.put("NavigationIcon", value);
            return this;
        }

        public Builder setNavigationIconGravity(int value) {
            values.put("NavigationIconGravity", value);
            return this;
        }

        public Builder setHideLogo(boolean value) {
            values.put("HideLogo", value);
            return this;
        }

        public Builder setMaskNumberColor(int value) {
            values.put("MaskNumberColor", value);
            return this;
        }

        public Builder setMaskNumberSize(int value) {
            values.put("MaskNumberSize", value);
            return this;
        }

        public Builder setMaskNumberTypeface(android.graphics.Typeface value) {
            values.put("MaskNumberTypeface", value);
            return this;
        }

        public Builder setMaskNumberTopYOffset(int value) {
            values.put("MaskNumberTopYOffset", value);
            return this;
        }

        public Builder setSloganSize(int value) {
            values.put("SloganSize", value);
            return this;
        }

        public Builder setSloganColor(int value) {
            values.put("SloganColor", value);
            return this;
        }

        public Builder setSloganTopYOffset(int value) {
            values.put("SloganTopYOffset", value);
            return this;
        }

        public Builder setLoginBtnText(String value) {
            values.put("LoginBtnText", value);
            return this;
        }

        public Builder setLoginBtnTextColor(int value) {
            values.put("LoginBtnTextColor", value);
            return this;
        }

        public Builder setLoginBtnBackgroundRes(String value) {
            values.put("LoginBtnBackgroundRes", value);
            return this;
        }

        public Builder setLoginBtnWidth(int value) {
            values.put("LoginBtnWidth", value);
            return this;
        }

        public Builder setLoginBtnHeight(int value) {
            values.put("LoginBtnHeight", value);
            return this;
        }

        public Builder setLoginBtnTextSize(int value) {
            values.put("LoginBtnTextSize", value);
            return this;
        }

        public Builder setLoginBtnTopYOffset(int value) {
            values.put("LoginBtnTopYOffset", value);
            return this;
        }

        public Builder setPrivacyTextStart(String value) {
            values.put("PrivacyTextStart", value);
            return this;
        }

        public Builder setProtocolText(String value) {
            values.put("ProtocolText", value);
            return this;
        }

        public Builder setProtocolLink(String value) {
            values.put("ProtocolLink", value);
            return this;
        }

        public Builder setProtocol2Text(String value) {
            values.put("Protocol2Text", value);
            return this;
        }

        public Builder setProtocol2Link(String value) {
            values.put("Protocol2Link", value);
            return this;
        }

        public Builder setPrivacyTextEnd(String value) {
            values.put("PrivacyTextEnd", value);
            return this;
        }

        public Builder setPrivacyTextColor(int value) {
            values.put("PrivacyTextColor", value);
            return this;
        }

        public Builder setPrivacyProtocolColor(int value) {
            values.put("PrivacyProtocolColor", value);
            return this;
        }

        public Builder setPrivacyDialogProtocolColor(int value) {
            values.put("PrivacyDialogProtocolColor", value);
            return this;
        }

        public Builder setPrivacyDialogBtnAgreeTextColor(int value) {
            values.put("PrivacyDialogBtnAgreeTextColor", value);
            return this;
        }

        public Builder setPrivacyDialogBtnAgreeBg(String value) {
            values.put("PrivacyDialogBtnAgreeBg", value);
            return this;
        }

        public Builder setPrivacySize(int value) {
            values.put("PrivacySize", value);
            return this;
        }

        public Builder setPrivacyBottomYOffset(int value) {
            values.put("PrivacyBottomYOffset", value);
            return this;
        }

        public Builder setPrivacyMarginLeft(int value) {
            values.put("PrivacyMarginLeft", value);
            return this;
        }

        public Builder setPrivacyState(boolean value) {
            values.put("PrivacyState", value);
            return this;
        }

        public Builder setPrivacyMarginRight(int value) {
            values.put("PrivacyMarginRight", value);
            return this;
        }

        public Builder setPrivacyTextMarginLeft(int value) {
            values.put("PrivacyTextMarginLeft", value);
            return this;
        }

        public Builder setPrivacyTextGravityCenter(boolean value) {
            values.put("PrivacyTextGravityCenter", value);
            return this;
        }

        public Builder setPrivacyTextLayoutGravity(int value) {
            values.put("PrivacyTextLayoutGravity", value);
            return this;
        }

        public Builder setPrivacyCheckBoxWidth(int value) {
            values.put("PrivacyCheckBoxWidth", value);
            return this;
        }

        public Builder setPrivacyCheckBoxHeight(int value) {
            values.put("PrivacyCheckBoxHeight", value);
            return this;
        }

        public Builder setHidePrivacySmh(boolean value) {
            values.put("HidePrivacySmh", value);
            return this;
        }

        public Builder setCheckedImageName(String value) {
            values.put("CheckedImageName", value);
            return this;
        }

        public Builder setUnCheckedImageName(String value) {
            values.put("UnCheckedImageName", value);
            return this;
        }

        public Builder setProtocolPageNavColor(int value) {
            values.put("ProtocolPageNavColor", value);
            return this;
        }

        public Builder setProtocolDialogMode(boolean value) {
            values.put("ProtocolDialogMode", value);
            return this;
        }

        public Builder setBackgroundImage(String value) {
            values.put("BackgroundImage", value);
            return this;
        }

        public Builder setBackPressedAvailable(boolean value) {
            values.put("BackPressedAvailable", value);
            return this;
        }

        public Builder setCheckBoxGravity(int value) {
            values.put("CheckBoxGravity", value);
            return this;
        }

        /**
         * The three titles are kept as one array in argument order under the single name, not as
         * separate values.
         */
        public Builder setProtocolPageNavTitle(String cmTitle, String cuTitle, String ctTitle) {
            values.put("ProtocolPageNavTitle", new String[]{cmTitle, cuTitle, ctTitle});
            return this;
        }

        /**
         * Kept as one array in argument order, so get("DialogMode") gives dialogMode, width,
         * height, x, y, bottom at indexes 0 to 5.
         */
        public Builder setDialogMode(boolean dialogMode, int width, int height, int x, int y, boolean bottom) {
            values.put("DialogMode", new Object[]{dialogMode, width, height, x, y, bottom});
            return this;
        }

        public Builder setClickEventListener(ClickEventListener listener) {
            this.clickEventListener = listener;
            return this;
        }

        /**
         * The context is ignored, and the map is copied, so setters called on this builder
         * afterwards leave a config already built unchanged; the stub draws no page from the
         * result.
         */
        public UnifyUiConfig build(Context context) {
            return new UnifyUiConfig(new HashMap<>(values), clickEventListener);
        }
    }
}
