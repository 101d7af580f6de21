/*
 * Chooses a native ad renderer class from an integer render type. Each case passes the disLike
 * callback through, and only the Vip and NativeAdView renderers also receive enabledFlag.
 */
package ad.nativeview;

import com.velrilio.sdk.natives.WMNativeAdRender;

import kotlin.jvm.functions.Function0;

/**
 * 根据渲染类型创建对应的广告渲染器
 */
public final class AdRenderFactory {
    public static final AdRenderFactory INSTANCE = new AdRenderFactory();

    public final WMNativeAdRender createRender(int renderType, boolean enabledFlag,
            Function0 disLike) {
        // Types 5 and 11 go to DramaNativeAdRender, which are the two types
        // RenderTypeUtils.isSpecialType accepts. Any type not listed, such as 0 or 10, falls to
        // the default and builds a Vip renderer with type 2.
        switch (renderType) {
            case 8:
                // Type 8 is the only case that passes neither the render type nor enabledFlag.
                return new NativeAdRenderer(disLike);
            case 2:
            case 4:
            case 6:
                return new VipNativeAdRender(renderType, enabledFlag, disLike);
            case 3:
                return new NativeAdViewRenderer(renderType,enabledFlag, disLike);
            case 5:
            case 11:
                return new DramaNativeAdRender(renderType, disLike);
            case 1:
            case 7:
            case 9:
                return new BasicNativeAdRender(renderType, disLike);
            default:
                // 未知类型按类型 2 创建
                return new VipNativeAdRender(2, enabledFlag, disLike);
        }
    }


}
