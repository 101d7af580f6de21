// Part of the ToBid / WindMill SDK stand-in: the shared base of the custom-network adapter classes
// (WMCustomNativeAdapter, WMCustomInterstitialAdapter). The aggregator configures an adapter with
// its bidding type and timeouts and listens to the call* events through an AdapterListener.
package com.velrilio.sdk.custom;

import android.app.Activity;
import android.content.Context;

import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.models.BidPrice;
import com.velrilio.sdk.models.WMBidResult;

import java.util.Map;

public abstract class WMCustomAdapter {

    /** Events an adapter reports to the aggregator. */
    public interface AdapterListener {
        void onLoadSuccess(WMCustomAdapter adapter, Object ads);

        void onLoadFail(WMCustomAdapter adapter, WMAdapterError error);

        void onBiddingSuccess(WMCustomAdapter adapter, BidPrice price);

        void onEvent(WMCustomAdapter adapter, String event, WMAdapterError error);
    }

    private AdapterListener adapterListener;
    private int biddingType = -1;
    private int bidTimeout;
    private int loadTimeout;
    private String hbResponseStr;

    public void setup(AdapterListener listener, int biddingType, int bidTimeout, int loadTimeout, String hbResponseStr) {
        this.adapterListener = listener;
        this.biddingType = biddingType;
        this.bidTimeout = bidTimeout;
        this.loadTimeout = loadTimeout;
        this.hbResponseStr = hbResponseStr;
    }

    public abstract void loadAd(Context context, Map<String, Object> info, Map<String, Object> adInfo);

    public abstract void notifyBiddingResult(WMBidResult result);

    public abstract boolean isReady();

    public Map<String, String> getBiddingToken(Context context, Map<String, Object> requestInfo, Map<String, Object> adInfo) {
        return null;
    }

    public Object getChannelObject() {
        return null;
    }

    public Map<String, Object> getMediaExtraOption() {
        return null;
    }

    public void destroyAd() {
    }

    public void onPause(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public int getBiddingType() {
        return biddingType;
    }

    public int getBidTimeout() {
        return bidTimeout;
    }

    public int getLoadTimeout() {
        return loadTimeout;
    }

    public String getHbResponseStr() {
        return hbResponseStr;
    }

    public void callLoadFail(WMAdapterError error) {
        if (adapterListener != null) adapterListener.onLoadFail(this, error);
    }

    public void callLoadBiddingSuccess(BidPrice price) {
        if (adapterListener != null) adapterListener.onBiddingSuccess(this, price);
    }

    protected void callLoaded(Object ads) {
        if (adapterListener != null) adapterListener.onLoadSuccess(this, ads);
    }

    protected void callEvent(String event, WMAdapterError error) {
        if (adapterListener != null) adapterListener.onEvent(this, event, error);
    }
}
