// Stand-in for the ToBid / WindMill SDK splash ad (com.velrilio.sdk.splash.WMSplashAd). It shows a
// plain placeholder in the given container, reports load and present, reports a click when the
// placeholder is tapped, and closes after a tap or after SHOW_MILLIS. Without fill (or before the
// SDK was started) it reports a load failure.
package com.velrilio.sdk.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.velrilio.sdk.PlaceholderAdView;
import com.velrilio.sdk.WindMillAd;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.models.AdInfo;

public class WMSplashAd {

    public static final long SHOW_MILLIS = 3000L;

    private final Activity activity;
    private final WMSplashAdRequest request;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private WMSplashAdListener listener;
    private View adView;
    private boolean closed;

    public WMSplashAd(Activity activity, WMSplashAdRequest request) {
        this.activity = activity;
        this.request = request;
    }

    public void setSplashAdListener(WMSplashAdListener listener) {
        this.listener = listener;
    }

    public void loadAdAndShow(final ViewGroup container) {
        final String pid = request.getPlacementId();
        // Load and present are reported together, with nothing fetched, so onSplashAdFailToPresent
        // is never called by this stub.
        handler.post(() -> {
            if (listener == null) return;
            if (!WindMillAd.sharedAds().isStarted()) {
                listener.onSplashAdFailToLoad(WindMillError.ERROR_INIT, pid);
                return;
            }
            if (!WindMillAd.fillAds) {
                listener.onSplashAdFailToLoad(WindMillError.ERROR_NO_FILL, pid);
                return;
            }
            listener.onSplashAdSuccessLoad(pid);
            final AdInfo info = new AdInfo(pid);
            adView = PlaceholderAdView.create(activity, "广告");
            adView.setOnClickListener(v -> {
                if (closed) return;
                if (listener != null) listener.onSplashAdClicked(info);
                close(info);
            });
            container.addView(adView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            listener.onSplashAdSuccessPresent(info);
            handler.postDelayed(() -> close(info), SHOW_MILLIS);
        });
    }

    private void close(AdInfo info) {
        if (closed) return;
        closed = true;
        handler.removeCallbacksAndMessages(null);
        if (!request.isDisableAutoHideAd()) removeView();
        if (listener != null) listener.onSplashClosed(info);
    }

    private void removeView() {
        if (adView != null && adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        adView = null;
    }

    public void destroy() {
        closed = true;
        handler.removeCallbacksAndMessages(null);
        removeView();
        listener = null;
    }
}
