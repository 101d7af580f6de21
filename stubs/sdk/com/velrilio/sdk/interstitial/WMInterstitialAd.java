// Stand-in for the ToBid / WindMill SDK interstitial ad (com.velrilio.sdk.interstitial.WMInterstitialAd).
// loadAd fills a plain placeholder (or reports no fill when WindMillAd.fillAds is false); showAd puts
// it over the activity and reports play start, a click when the body is tapped, and play end and
// close when its close button is tapped.
package com.velrilio.sdk.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.velrilio.sdk.FullScreenPlaceholder;
import com.velrilio.sdk.WindMillAd;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.models.AdInfo;

import java.util.HashMap;

public class WMInterstitialAd {

    private final Activity activity;
    private final WMInterstitialAdRequest request;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private WMInterstitialAdListener listener;
    private volatile boolean ready;
    private volatile boolean destroyed;
    private FullScreenPlaceholder placeholder;

    public WMInterstitialAd(Activity activity, WMInterstitialAdRequest request) {
        this.activity = activity;
        this.request = request;
    }

    public void setInterstitialAdListener(WMInterstitialAdListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return ready && !destroyed;
    }

    public void loadAd() {
        final String pid = request.getPlacementId();
        handler.post(() -> {
            if (destroyed || listener == null) return;
            if (!WindMillAd.sharedAds().isStarted()) {
                listener.onInterstitialAdLoadError(WindMillError.ERROR_INIT, pid);
            } else if (!WindMillAd.fillAds) {
                listener.onInterstitialAdLoadError(WindMillError.ERROR_NO_FILL, pid);
            } else {
                ready = true;
                listener.onInterstitialAdLoadSuccess(pid);
            }
        });
    }

    public void showAd(Activity showActivity, HashMap<String, String> options) {
        final String pid = request.getPlacementId();
        if (!isReady()) {
            if (listener != null) listener.onInterstitialAdPlayError(WindMillError.ERROR_NOT_READY, pid);
            return;
        }
        ready = false;
        final AdInfo info = new AdInfo(pid);
        Activity host = showActivity != null ? showActivity : activity;
        placeholder = FullScreenPlaceholder.show(host, "插屏广告",
                () -> {
                    if (listener != null) listener.onInterstitialAdClicked(info);
                },
                () -> {
                    placeholder = null;
                    if (listener != null) {
                        listener.onInterstitialAdPlayEnd(info);
                        listener.onInterstitialAdClosed(info);
                    }
                });
        if (listener != null) listener.onInterstitialAdPlayStart(info);
    }

    public void destroy() {
        destroyed = true;
        ready = false;
        handler.removeCallbacksAndMessages(null);
        if (placeholder != null) {
            placeholder.remove();
            placeholder = null;
        }
    }
}
