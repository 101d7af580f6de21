package com.velrilio.adscope;

import android.app.Activity;
import android.content.Context;

import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.custom.WMCustomNativeAdData;
import com.velrilio.sdk.custom.WMCustomNativeAdapter;
import com.velrilio.sdk.models.WMBidResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Base of the two Beizi native variants that NativeAdAdapter delegates to: it holds the adapter,
 * the load listener and the data objects of the latest load. The express variant keeps the
 * express-render default; the self-render variant overrides it.
 */
public abstract class BzNativeAd {

    /** Load results, passed back to NativeAdAdapter. */
    public interface AdListener {
        void onNativeAdLoadSuccess(List<WMCustomNativeAdData> ads, Object channelECPM);

        void onNativeAdFailToLoad(WMAdapterError wmAdapterError);
    }

    protected final WMCustomNativeAdapter nativeAdapter;
    protected final AdListener listener;
    protected final List<WMCustomNativeAdData> nativeAdDataList = new ArrayList<>();

    public BzNativeAd(WMCustomNativeAdapter customNativeAdapter, AdListener listener) {
        this.nativeAdapter = customNativeAdapter;
        this.listener = listener;
    }

    public abstract void loadAd(Context context, String adUnitId, Map<String, Object> serverExtra, Map<String, Object> localExtra);

    public abstract void notifyBiddingResult(WMBidResult bidResult, Map<String, Object> extras);

    public abstract void onResume(Activity activity);

    public abstract void onPause(Activity activity);

    public Object getChannelObject() {
        return null;
    }

    public Map<String, Object> getMediaExtraOption() {
        return null;
    }

    public boolean isExpressRender() {
        return true;
    }

    public boolean isReady() {
        return !nativeAdDataList.isEmpty();
    }

    public void destroyAd() {
        for (WMCustomNativeAdData data : nativeAdDataList) {
            data.destroy();
        }
        nativeAdDataList.clear();
    }
}
