// Stand-in for the ToBid / WindMill SDK reward video (com.velrilio.sdk.reward.WMRewardAd). loadAd
// fills a plain placeholder (or reports no fill when WindMillAd.fillAds is false); showAd puts it
// over the activity, reports play start, play end and the reward, a click when the body is tapped,
// and the close when its close button is tapped.
package com.velrilio.sdk.reward;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.velrilio.sdk.FullScreenPlaceholder;
import com.velrilio.sdk.WindMillAd;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.models.AdInfo;

import java.util.HashMap;
import java.util.UUID;

public class WMRewardAd {

    private final Activity activity;
    private final WMRewardAdRequest request;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private WMRewardAdListener listener;
    private volatile boolean ready;
    private volatile boolean destroyed;
    private FullScreenPlaceholder placeholder;

    public WMRewardAd(Activity activity, WMRewardAdRequest request) {
        this.activity = activity;
        this.request = request;
    }

    public void setRewardAdListener(WMRewardAdListener listener) {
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
                listener.onVideoAdLoadError(WindMillError.ERROR_INIT, pid);
            } else if (!WindMillAd.fillAds) {
                listener.onVideoAdLoadError(WindMillError.ERROR_NO_FILL, pid);
            } else {
                ready = true;
                listener.onVideoAdLoadSuccess(pid);
            }
        });
    }

    public void showAd(Activity showActivity, HashMap<String, String> options) {
        final String pid = request.getPlacementId();
        if (!isReady()) {
            if (listener != null) listener.onVideoAdPlayError(WindMillError.ERROR_NOT_READY, pid);
            return;
        }
        ready = false;
        final AdInfo info = new AdInfo(pid);
        Activity host = showActivity != null ? showActivity : activity;
        placeholder = FullScreenPlaceholder.show(host, "激励视频广告",
                () -> {
                    if (listener != null) listener.onVideoAdClicked(info);
                },
                () -> {
                    placeholder = null;
                    if (listener != null) listener.onVideoAdClosed(info);
                });
        if (listener != null) listener.onVideoAdPlayStart(info);
        // Play end and the reward are posted right after play start, with no video played and no
        // watch time needed, whereas the real SDK rewards only after the ad has played.
        handler.post(() -> {
            if (destroyed || listener == null) return;
            listener.onVideoAdPlayEnd(info);
            listener.onVideoRewarded(info, new WMRewardInfo(UUID.randomUUID().toString()));
        });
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
