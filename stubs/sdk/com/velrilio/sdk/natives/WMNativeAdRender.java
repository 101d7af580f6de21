// Stand-in for the ToBid / WindMill SDK self-render hook (com.velrilio.sdk.natives.WMNativeAdRender).
package com.velrilio.sdk.natives;

import android.content.Context;
import android.view.View;

public interface WMNativeAdRender {
    View createView(Context context, int adPatternType);

    void renderAdView(View view, WMNativeAdData adData);
}
