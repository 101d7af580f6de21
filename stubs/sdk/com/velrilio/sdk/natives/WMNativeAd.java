// Stand-in for the ToBid / WindMill SDK native feed loader (com.velrilio.sdk.natives.WMNativeAd).
// loadAd(count) fills `count` plain placeholder express ads (PlaceholderNativeAdData), or reports
// no fill when WindMillAd.fillAds is false.
package com.velrilio.sdk.natives;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.velrilio.sdk.WindMillAd;
import com.velrilio.sdk.WindMillError;

import java.util.ArrayList;
import java.util.List;

public class WMNativeAd {

    private final Context context;
    private final WMNativeAdRequest request;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<WMNativeAdData> dataList = new ArrayList<>();
    private WMNativeAdLoadListener listener;
    private volatile boolean destroyed;

    public WMNativeAd(Context context, WMNativeAdRequest request) {
        this.context = context;
        this.request = request;
    }

    public void setNativeAdLoadListener(WMNativeAdLoadListener listener) {
        this.listener = listener;
    }

    public void loadAd(final int count) {
        final String pid = request.getPlacementId();
        handler.post(() -> {
            if (destroyed || listener == null) return;
            if (!WindMillAd.sharedAds().isStarted()) {
                listener.onError(WindMillError.ERROR_INIT, pid);
                return;
            }
            if (!WindMillAd.fillAds) {
                listener.onError(WindMillError.ERROR_NO_FILL, pid);
                return;
            }
            List<WMNativeAdData> loaded = new ArrayList<>();
            for (int i = 0; i < Math.max(1, count); i++) {
                loaded.add(new PlaceholderNativeAdData(context, pid));
            }
            synchronized (dataList) {
                dataList.clear();
                dataList.addAll(loaded);
            }
            listener.onFeedAdLoad(loaded, pid);
        });
    }

    public List<WMNativeAdData> getNativeADDataList() {
        synchronized (dataList) {
            return new ArrayList<>(dataList);
        }
    }

    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        synchronized (dataList) {
            dataList.clear();
        }
    }
}
