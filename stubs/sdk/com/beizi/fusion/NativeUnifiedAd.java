// Stand-in for the Beizi / AdScope self-render ad (com.beizi.fusion.NativeUnifiedAd): loadAd hands
// back a plain placeholder response, or fails with NO_FILL when BeiziStandIn.fillAds is false.
package com.beizi.fusion;

import android.content.Context;

import java.util.Map;

public class NativeUnifiedAd {

    private final Context context;
    private final String adUnitId;
    private final NativeUnifiedAdListener listener;
    private volatile boolean loaded;
    private String bidResponse;
    private boolean hideAdLogo;

    public NativeUnifiedAd(Context context, String adUnitId, NativeUnifiedAdListener listener, long timeout, int adCount) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    public void setBidResponse(String bidResponse) {
        this.bidResponse = bidResponse;
    }

    public void setHideAdLogo(boolean hide) {
        this.hideAdLogo = hide;
    }

    public void loadAd() {
        BeiziStandIn.MAIN.post(() -> {
            if (!BeiziStandIn.fillAds) {
                listener.onAdFailed(BeiziStandIn.NO_FILL);
                return;
            }
            loaded = true;
            listener.onAdLoaded(new NativeUnifiedAdResponse(context, listener));
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * A fixed 0 in this stub, unlike the SDK, which reports the loaded ad's bid price.
     */
    public int getECPM() {
        return 0;
    }

    public void sendWinNotificationWithInfo(Map<String, ?> info) {
    }

    public void sendLossNotificationWithInfo(Map<String, ?> info) {
    }

    public void resume() {
    }

    public void destroy() {
        loaded = false;
    }
}
