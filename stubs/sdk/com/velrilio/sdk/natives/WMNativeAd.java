// Stand-in for the ToBid / WindMill SDK native feed loader (com.velrilio.sdk.natives.WMNativeAd).
// loadAd(count) fills `count` plain placeholder express ads (PlaceholderNativeAdData), or reports
// no fill when WindMillAd.fillAds is false. A placement that the local strategy gives a custom
// adapter loads through that adapter (as an express ad) and hands on what it loads.
package com.velrilio.sdk.natives;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.velrilio.sdk.WindMillAd;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.custom.WMCustomAdapter;
import com.velrilio.sdk.custom.WMCustomNativeAdapter;
import com.velrilio.sdk.models.BidPrice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WMNativeAd {

    private final Context context;
    private final WMNativeAdRequest request;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<WMNativeAdData> dataList = new ArrayList<>();
    private WMNativeAdLoadListener listener;
    private volatile boolean destroyed;
    private WMCustomNativeAdapter adapter;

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
            adapter = WindMillAd.customAdapter(pid, WMCustomNativeAdapter.class);
            if (adapter != null) {
                loadThroughAdapter(pid);
                return;
            }
            if (!WindMillAd.fillAds) {
                listener.onError(WindMillError.ERROR_NO_FILL, pid);
                return;
            }
            // Without a custom adapter this stub sends no request: it makes `count` placeholder
            // ads locally, at least one even when `count` is 0 or less, while the real SDK asks
            // its ad networks for the feed.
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

    private void loadThroughAdapter(final String pid) {
        adapter.setNativeTypes(0, 0);
        adapter.setup(new WMCustomAdapter.AdapterListener() {
            @Override
            public void onLoadSuccess(WMCustomAdapter from, Object ads) {
                List<WMNativeAdData> loaded = new ArrayList<>();
                for (Object ad : (List<?>) ads) loaded.add((WMNativeAdData) ad);
                synchronized (dataList) {
                    dataList.clear();
                    dataList.addAll(loaded);
                }
                if (!destroyed) listener.onFeedAdLoad(loaded, pid);
            }

            @Override
            public void onLoadFail(WMCustomAdapter from, WMAdapterError error) {
                if (!destroyed) listener.onError(new WindMillError(error.getErrorCode(), error.getMessage()), pid);
            }

            @Override
            public void onBiddingSuccess(WMCustomAdapter from, BidPrice price) {
            }

            @Override
            public void onEvent(WMCustomAdapter from, String event, WMAdapterError error) {
            }
        }, -1, 0, 0, null);
        Map<String, Object> adInfo = new HashMap<>();
        adInfo.put("placementId", pid);
        adapter.loadAd(context, request.getOptions(), adInfo);
    }

    public List<WMNativeAdData> getNativeADDataList() {
        synchronized (dataList) {
            return new ArrayList<>(dataList);
        }
    }

    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        if (adapter != null) adapter.destroyAd();
        synchronized (dataList) {
            dataList.clear();
        }
    }
}
