// Stand-in for the Beizi / AdScope interstitial ad (com.beizi.fusion.InterstitialAd): loadAd fills a
// plain placeholder (or fails with NO_FILL when BeiziStandIn.fillAds is false); showAd puts it over
// the activity, reports shown, a click when tapped, and the close when its close button is tapped.
package com.beizi.fusion;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import java.util.Map;

public class InterstitialAd {

    private final Context context;
    private final String adUnitId;
    private final InterstitialAdListener listener;
    private volatile boolean loaded;
    private String bidResponse;
    private int adVersion;

    /**
     * The timeout is ignored here: every load answers on a later main-looper turn, unlike the SDK,
     * which fails a load that runs past it.
     */
    public InterstitialAd(Context context, String adUnitId, InterstitialAdListener listener, long timeout) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    public void setBidResponse(String bidResponse) {
        this.bidResponse = bidResponse;
    }

    public void setAdVersion(int adVersion) {
        this.adVersion = adVersion;
    }

    public void loadAd() {
        BeiziStandIn.MAIN.post(() -> {
            if (!BeiziStandIn.fillAds) {
                listener.onAdFailed(BeiziStandIn.NO_FILL);
                return;
            }
            loaded = true;
            listener.onAdLoaded();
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

    public void showAd(Activity activity) {
        if (!loaded) return;
        loaded = false;
        FrameLayout overlay = new FrameLayout(activity);
        android.view.View body = BeiziStandIn.placeholder(activity);
        body.setOnClickListener(v -> listener.onAdClick());
        overlay.addView(body, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Button close = new Button(activity);
        close.setText("关闭");
        overlay.addView(close, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        close.setOnClickListener(v -> {
            if (overlay.getParent() instanceof ViewGroup) ((ViewGroup) overlay.getParent()).removeView(overlay);
            listener.onAdClosed();
        });
        ViewGroup root = activity.findViewById(android.R.id.content);
        if (root != null) root.addView(overlay);
        listener.onAdShown();
    }

    public void destroy() {
        loaded = false;
    }
}
