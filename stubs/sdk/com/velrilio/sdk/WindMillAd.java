// Stand-in for the ToBid / WindMill ad aggregator SDK (com.velrilio.sdk.WindMillAd), which no
// registry serves. Only the members the app calls. Initialisation succeeds at once; the ad classes
// beside it load a plain placeholder ad, or fail to fill when a test sets fillAds to false.
package com.velrilio.sdk;

import android.content.Context;

public class WindMillAd {

    /** Test switch of the stand-in: false makes every ad load report a no-fill error. */
    public static volatile boolean fillAds = true;

    private static final WindMillAd SHARED = new WindMillAd();

    private volatile boolean started;

    public interface WindMillAdInitListener {
        void onInitSuccess();

        void onInitFailed(int code, String msg);
    }

    public static WindMillAd sharedAds() {
        return SHARED;
    }

    public void startWithAppId(Context context, String appId, WMAdConfig config, WindMillAdInitListener listener) {
        if (appId == null || appId.trim().isEmpty()) {
            if (listener != null) listener.onInitFailed(WindMillError.ERROR_INIT.getErrorCode(), WindMillError.ERROR_INIT.getMessage());
            return;
        }
        started = true;
        if (listener != null) listener.onInitSuccess();
    }

    public boolean isStarted() {
        return started;
    }

    public void setLocalStrategyAssetPath(Context context, String path) {
    }

    public void setAdult(boolean adult) {
    }

    public void setPersonalizedAdvertisingOn(boolean on) {
    }

    public void setDebugEnable(boolean enable) {
    }
}
