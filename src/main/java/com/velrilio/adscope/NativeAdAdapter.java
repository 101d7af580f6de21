/*
 * Wraps a BzNativeAd implementation, chosen at load time, into the framework's native adapter.
 * loadAd builds either BzNativeExpressAd or BzNativeUnifiedAd from the native ad type and passes
 * this adapter to it twice. The chosen object then reports back through onNativeAdLoadSuccess or
 * onNativeAdFailToLoad, which forward to the framework. The nativeAd field is the single delegate
 * for readiness, render mode, channel object, extra options, bidding results, pause/resume and
 * destroy. Each of these falls back to the parent's result, to false, or to doing nothing while
 * the field is null.
 */
package com.velrilio.adscope;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.common.logger.LogFactory;
import com.velrilio.sdk.custom.WMCustomNativeAdData;
import com.velrilio.sdk.custom.WMCustomNativeAdapter;
import com.velrilio.sdk.models.BidPrice;
import com.velrilio.sdk.models.WMBidResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeAdAdapter extends WMCustomNativeAdapter implements BzNativeAd.AdListener {

    private static final String TAG = "adscope.NativeAdAdapter";

    private BzNativeAd nativeAd;
    private String placementId;

    @Override
    public void destroyAd() {
        super.destroyAd();
        // Releases the delegate after the parent's cleanup; clearing the field switches the
        // getters back to their parent or false fallbacks.
        if (nativeAd != null) {
            nativeAd.destroyAd();
            nativeAd = null;
        }
    }

    @Override
    public Map<String, String> getBiddingToken(Context context, Map<String, Object> requestInfo, Map<String, Object> adInfo) {
        return AdapterProxy.getBiddingToken(context, requestInfo, adInfo);
    }

    @Override
    public Object getChannelObject() {
        // Before load or after destroy, the parent's default channel object is returned.
        if (nativeAd != null) {
            return nativeAd.getChannelObject();

        }
        return super.getChannelObject();
    }

    @Override
    public Map<String, Object> getMediaExtraOption() {
        if (nativeAd != null) {
            return nativeAd.getMediaExtraOption();

        }
        return super.getMediaExtraOption();
    }

    @Override
    public boolean isExpressRender() {
        // Reports false until a delegate exists, whichever ad type was requested.
        return nativeAd != null && nativeAd.isExpressRender();
    }

    @Override
    public boolean isReady() {
        return nativeAd != null && nativeAd.isReady();
    }

    @Override
    public void loadAd(Context context, Map<String, Object> info, Map<String, Object> adInfo) {
        try {
            // A non-String value throws here and is reported by the catch below with internal code
            // 142.
            placementId = (String) adInfo.get("placementId");
            int nativeSubType = getNativeSubType();
            int nativeAdType = getNativeAdType();
            LogFactory.getLogger().i(TAG, () -> "loadAd: " + placementId + "; " + nativeSubType + "; " + nativeAdType);
            // An empty or missing id fails with code 141 before any delegate is created.
            if (TextUtils.isEmpty(placementId)) {
                TBError error = TBError.ERROR_ADN_LOAD.copy();
                error.setInternalCode(141);
                error.setMessage(error.getMessage() + ": 传入的渠道代码位等参数为空");
                callLoadFail(new WMAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
                return;
            }

            // 0: express ad, 1: unified ad
            if (nativeAdType == 0) {
                // This adapter is passed as both constructor arguments, so the delegate can reach
                // the adapter and also report load results back to it.
                nativeAd = new BzNativeExpressAd(this,this);
                nativeAd.loadAd(context, placementId, info, adInfo);
            } else if (nativeAdType == 1) {
                nativeAd = new BzNativeUnifiedAd(this,this);
                nativeAd.loadAd(context, placementId, info, adInfo);
            } else {
                // For any other type, the failure uses code 144 and nativeAd is not replaced.
                TBError error = TBError.ERROR_ADN_LOAD.copy();
                error.setInternalCode(144);
                error.setMessage(error.getMessage() + ": 下发广告位子类型不支持");
                callLoadFail(new WMAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
            }


        } catch (Throwable e) {
            if (LogFactory.getLogger().isDebug()) {
                e.printStackTrace();
            }
            TBError error = TBError.ERROR_ADN_LOAD.copy();
            error.setInternalCode(142);
            error.setMessage(error.getMessage() + ": 调用三方 load 方法异常崩溃: " + e.getMessage());
            callLoadFail(new WMAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
        }
    }

    @Override
    public void notifyBiddingResult(WMBidResult result) {
        try {
            LogFactory.getLogger().i(TAG, () -> "notifyBiddingResult: " + result.isWin + ":" + result.winEcpm);
            if (nativeAd != null) {
                Map<String, String> map = AdapterProxy.buildBiddingInfo(result);
                LogFactory.getLogger().d(TAG, () -> "notifyBiddingResult map: " + map);
                // The map built by AdapterProxy is copied into a new HashMap; choosing between a
                // win and a loss is left to the delegate.
                nativeAd.notifyBiddingResult(result, new HashMap<>(map));
            }
        } catch (Throwable e) {
            if (LogFactory.getLogger().isDebug()) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onNativeAdFailToLoad(WMAdapterError wmAdapterError) {
        LogFactory.getLogger().i(TAG, () -> "onNativeAdFailToLoad:" + wmAdapterError.toString());
        callLoadFail(wmAdapterError);
    }

    @Override
    public void onNativeAdLoadSuccess(List<WMCustomNativeAdData> ads, Object channelECPM) {
        LogFactory.getLogger().i(TAG, () -> "onNativeAdLoadSuccess:" + channelECPM);
        // Only bidding type 1 reports a price; a null channel ECPM becomes "0", and an Integer 150
        // becomes "150".
        if (getBiddingType() == 1) {
            String ecpm;
            if (channelECPM != null) {
                ecpm = String.valueOf(channelECPM);
            } else {
                ecpm = "0";
            }
            callLoadBiddingSuccess(new BidPrice(ecpm));
        }
        // The loaded ad list is forwarded for every bidding type, after any bid price.
        callLoadSuccess(ads);
    }

    @Override
    public void onPause(Activity activity) {
        // The parent's pause runs first; the delegate is paused only if one exists.
        super.onPause(activity);
        if (nativeAd != null) {
            nativeAd.onPause(activity);
        }
    }

    @Override
    public void onResume(Activity activity) {
        // Mirrors onPause: the parent's resume runs first, then the delegate's if it exists.
        super.onResume(activity);
        if (nativeAd != null) {
            nativeAd.onResume(activity);
        }
    }
}
