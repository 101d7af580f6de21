// Stand-in for the Beizi / AdScope express native ad (com.beizi.fusion.NativeAd): loadAd hands back
// a plain placeholder view (shown when attached, a click when tapped), or fails with NO_FILL when
// BeiziStandIn.fillAds is false.
package com.beizi.fusion;

import android.content.Context;
import android.view.View;

import java.util.Map;

public class NativeAd {

    private final Context context;
    private final String adUnitId;
    private final NativeAdListener listener;
    private String bidResponse;

    public NativeAd(Context context, String adUnitId, NativeAdListener listener, long timeout, int adVersion) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    public void setBidResponse(String bidResponse) {
        this.bidResponse = bidResponse;
    }

    public void loadAd(float widthDp, float heightDp) {
        BeiziStandIn.MAIN.post(() -> {
            if (!BeiziStandIn.fillAds) {
                listener.onAdFailed(BeiziStandIn.NO_FILL);
                return;
            }
            View view = BeiziStandIn.placeholder(context);
            view.setOnClickListener(v -> listener.onAdClick());
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    listener.onAdShown();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
            listener.onAdLoaded(view);
        });
    }

    /**
     * A fixed 0, and win and loss reports that go nowhere, unlike the SDK, which gives the loaded
     * ad's bid price and sends those reports on.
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

    public void pause() {
    }
}
