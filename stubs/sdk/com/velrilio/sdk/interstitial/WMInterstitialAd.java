// Stand-in for the ToBid / WindMill SDK interstitial ad (com.velrilio.sdk.interstitial.WMInterstitialAd).
// loadAd fills a plain placeholder (or reports no fill when WindMillAd.fillAds is false); showAd puts
// it over the activity and reports play start, a click when the body is tapped, and play end and
// close when its close button is tapped. A placement that the local strategy gives a custom adapter
// loads and shows through that adapter, whose events are reported the same way.
package com.velrilio.sdk.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.velrilio.sdk.FullScreenPlaceholder;
import com.velrilio.sdk.WindMillAd;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.custom.WMCustomAdapter;
import com.velrilio.sdk.custom.WMCustomInterstitialAdapter;
import com.velrilio.sdk.models.AdInfo;
import com.velrilio.sdk.models.BidPrice;

import java.util.HashMap;
import java.util.Map;

public class WMInterstitialAd {

    private final Activity activity;
    private final WMInterstitialAdRequest request;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private WMInterstitialAdListener listener;
    private volatile boolean ready;
    private volatile boolean destroyed;
    private FullScreenPlaceholder placeholder;
    private WMCustomInterstitialAdapter adapter;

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
            } else if ((adapter = WindMillAd.customAdapter(pid, WMCustomInterstitialAdapter.class)) != null) {
                loadThroughAdapter(pid);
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
        if (adapter != null) {
            adapter.showAd(host, options, null);
            return;
        }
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

    private void loadThroughAdapter(final String pid) {
        final AdInfo info = new AdInfo(pid);
        adapter.setInterstitialAdType(0);
        adapter.setup(new WMCustomAdapter.AdapterListener() {
            @Override
            public void onLoadSuccess(WMCustomAdapter from, Object ads) {
                ready = true;
                if (!destroyed) listener.onInterstitialAdLoadSuccess(pid);
            }

            @Override
            public void onLoadFail(WMCustomAdapter from, WMAdapterError error) {
                if (!destroyed) listener.onInterstitialAdLoadError(new WindMillError(error.getErrorCode(), error.getMessage()), pid);
            }

            @Override
            public void onBiddingSuccess(WMCustomAdapter from, BidPrice price) {
            }

            @Override
            public void onEvent(WMCustomAdapter from, String event, WMAdapterError error) {
                if (destroyed) return;
                if ("show".equals(event)) listener.onInterstitialAdPlayStart(info);
                if ("click".equals(event)) listener.onInterstitialAdClicked(info);
                if ("close".equals(event)) {
                    listener.onInterstitialAdPlayEnd(info);
                    listener.onInterstitialAdClosed(info);
                }
                if ("playError".equals(event)) listener.onInterstitialAdPlayError(new WindMillError(error.getErrorCode(), error.getMessage()), pid);
            }
        }, -1, 0, 0, null);
        Map<String, Object> adInfo = new HashMap<>();
        adInfo.put("placementId", pid);
        adapter.loadAd(activity, new HashMap<>(), adInfo);
    }

    public void destroy() {
        destroyed = true;
        ready = false;
        if (adapter != null) adapter.destroyAd();
        handler.removeCallbacksAndMessages(null);
        if (placeholder != null) {
            placeholder.remove();
            placeholder = null;
        }
    }
}
