/*
 * Adapts a channel SDK interstitial ad to the mediation framework's custom interstitial adapter
 * contract. loadAd checks the placement id and ad subtype, picks a timeout, builds the channel ad
 * with this adapter as its listener, and starts the load. The channel then calls back through the
 * listener methods, which forward to the framework's call* methods. The single
 * bzExpressInterstitialAd field is shared by isReady, showAd, notifyBiddingResult and destroyAd,
 * so those only act after loadAd has created it and before destroyAd clears it. Exceptions during
 * load and show are caught and reported as framework errors instead of being thrown.
 */
package com.velrilio.adscope;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.beizi.fusion.InterstitialAd;
import com.beizi.fusion.InterstitialAdListener;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.common.logger.LogFactory;
import com.velrilio.sdk.common.util.NumberUtils;
import com.velrilio.sdk.custom.WMCustomInterstitialAdapter;
import com.velrilio.sdk.models.BidPrice;
import com.velrilio.sdk.models.WMBidResult;

import java.util.HashMap;
import java.util.Map;

public class InterstitialAdAdapter extends WMCustomInterstitialAdapter implements InterstitialAdListener {

    private static final String TAG = "adscope.InterstitialAdAdapter";

    private String placementId;
    private InterstitialAd bzExpressInterstitialAd;

    @Override
    public void destroyAd() {
        // Parent cleanup runs first, then the channel ad is released; nulling the field makes
        // isReady false and notifyBiddingResult a no-op afterwards.
        super.destroyAd();
        if (bzExpressInterstitialAd != null) {
            bzExpressInterstitialAd.destroy();
            bzExpressInterstitialAd = null;
        }
    }

    @Override
    public Map<String, String> getBiddingToken(Context context, Map<String, Object> requestInfo, Map<String, Object> adInfo) {
        // Token building is delegated to AdapterProxy, which the native adapter also uses.
        return AdapterProxy.getBiddingToken(context, requestInfo, adInfo);
    }

    @Override
    public Object getChannelObject() {
        // Returns the raw channel ad, which is null before loadAd and after destroyAd.
        return bzExpressInterstitialAd;
    }

    @Override
    public Map<String, Object> getMediaExtraOption() {
        return super.getMediaExtraOption();
    }

    @Override
    public boolean isReady() {
        // showAd relies on this check, so an ad that exists but has not finished loading is
        // treated as not ready.
        return bzExpressInterstitialAd != null && bzExpressInterstitialAd.isLoaded();
    }

    @Override
    public void loadAd(Context context, Map<String, Object> info, Map<String, Object> adInfo) {
        try {
            // A non-String value here throws ClassCastException, which the outer catch reports as
            // an internal code 142 load failure.
            placementId = (String) adInfo.get("placementId");
            int adType = getInterstitialAdType();
            LogFactory.getLogger().i(TAG, () -> "loadAd: " + placementId + ":" + adType);
            if (TextUtils.isEmpty(placementId)) {
                TBError error = TBError.ERROR_ADN_LOAD.copy();
                error.setInternalCode(141);
                error.setMessage(error.getMessage() + ": 传入的渠道代码位等参数为空");
                callLoadFail(new WMAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
                return;
            }
            // Only subtypes 0 and 2 are accepted; any other subtype fails with internal code 144
            // before a channel object is created.
            if (!(adType == 0 || adType == 2)) {
                TBError error = TBError.ERROR_ADN_LOAD.copy();
                error.setInternalCode(144);
                error.setMessage(error.getMessage() + ": 下发广告位子类型不支持");
                callLoadFail(new WMAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
                return;
            }

            // Any bidding type other than -1 uses the bid timeout, otherwise the load timeout; a
            // non-positive result falls back to 5000, so a bid timeout of 0 becomes 5000.
            int loadTimeout = getBiddingType() != -1 ? getBidTimeout() : getLoadTimeout();
            if (loadTimeout <= 0) {
                loadTimeout = 5000;
            }
            // The lambda needs an effectively final copy because loadTimeout may be reassigned
            // above.
            int finalLoadTimeout = loadTimeout;
            LogFactory.getLogger().i(TAG, () -> "loadTimeout: " + finalLoadTimeout);
            bzExpressInterstitialAd = new InterstitialAd(context, placementId, this, loadTimeout);


            // Defaults to 1; if the value is absent or parsing throws, 1 is kept and the exception
            // is only printed in debug mode.
            int adTemplateType = 1;
            try {
                Object adTemplateTypeObj = adInfo.get("adTemplateType");
                if (adTemplateTypeObj != null){
                    adTemplateType = NumberUtils.parseInt(adTemplateTypeObj);
                }
            } catch (Exception e) {
                if (LogFactory.getLogger().isDebug()) {
                    e.printStackTrace();
                }
            }

            // With bidding type 0 the server's bid response is handed over before loading; both
            // setters must run before loadAd().
            if (getBiddingType() == 0) {
                bzExpressInterstitialAd.setBidResponse(getHbResponseStr());
            }
            bzExpressInterstitialAd.setAdVersion(adTemplateType);
            bzExpressInterstitialAd.loadAd();

        } catch (Throwable e) {
            if (LogFactory.getLogger().isDebug()) {
                e.printStackTrace();
            }
            // Any Throwable here, including one from the channel constructor, becomes a load
            // failure with code 142 and the exception message appended.
            TBError error = TBError.ERROR_ADN_LOAD.copy();
            error.setInternalCode(142);
            error.setMessage(error.getMessage() + ": 调用三方 load 方法异常崩溃: " + e.getMessage());
            callLoadFail(new WMAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
        }
    }

    @Override
    public void notifyBiddingResult(WMBidResult result) {
        try {
            // Notifications are silently skipped when no ad exists, and any exception, including a
            // null result, is swallowed.
            LogFactory.getLogger().i(TAG, () -> "notifyBiddingResult: " + result.isWin + ":" + result.winEcpm);
            if (bzExpressInterstitialAd != null) {
                Map<String, String> map = AdapterProxy.buildBiddingInfo(result);
                LogFactory.getLogger().d(TAG, () -> "notifyBiddingResult map: " + map);
                if (result.isWin) {
                    bzExpressInterstitialAd.sendWinNotificationWithInfo(map);
                } else {
                    bzExpressInterstitialAd.sendLossNotificationWithInfo(map);
                }
            }
        } catch (Throwable e) {
            if (LogFactory.getLogger().isDebug()) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void showAd(Activity context, HashMap<String, String> localExtra, Map<String, Object> serverExtra) {
        try {
            LogFactory.getLogger().i(TAG, () -> "showAd: " + placementId);
            // When not ready, a NOT_READY play error is reported and the channel's show is never
            // called.
            if (isReady()) {
                bzExpressInterstitialAd.showAd(context);
            } else {
                TBError error = TBError.ERROR_ADN_NOT_READY.copy();
                callVideoAdPlayError(new WMAdapterError(error.getErrorCode(), error.getMessage()));
            }
        } catch (Throwable e) {
            if (LogFactory.getLogger().isDebug()) {
                e.printStackTrace();
            }
            TBError error = TBError.ERROR_ADN_SHOW.copy();
            error.setInternalCode(163);
            error.setMessage(error.getMessage() + "; 渠道展示崩溃异常");
            error.setInternalMsg(e.getMessage());
            // Unlike the load failures, the second argument here is the internal code as a string.
            callVideoAdPlayError(new WMAdapterError(error.getErrorCode(), String.valueOf(error.getInternalCode()), error.getMessage()));
        }
    }



    @Override
    public void onAdClick() {
        LogFactory.getLogger().i(TAG, () -> "onAdClick");
        callVideoAdClick();
    }

    @Override
    public void onAdClosed() {
        LogFactory.getLogger().i(TAG, () -> "onAdClosed");
        callVideoAdClosed();
    }

    @Override
    public void onAdFailed(int errorCode) {
        LogFactory.getLogger().i(TAG, () -> "onAdFailed: " + errorCode);

        // The channel's numeric code becomes the error code, paired with the generic load-failure
        // message.
        callLoadFail(new WMAdapterError(errorCode, TBError.ERROR_ADN_LOAD.getMessage()));
    }

    @Override
    public void onAdLoaded() {
        LogFactory.getLogger().i(TAG, () -> "onAdLoaded");

        // ECPM stays 0 if the ad has been destroyed; only bidding type 1 reports a price, e.g.
        // getECPM() of 120 gives BidPrice("120"). Load success is reported for every bidding type.
        int ecpm = 0;
        InterstitialAd interstitialAd = this.bzExpressInterstitialAd;
        if (interstitialAd != null) {
            ecpm = interstitialAd.getECPM();
        }
        if (getBiddingType() == 1) {
            callLoadBiddingSuccess(new BidPrice(String.valueOf(ecpm)));
        }
        callLoadSuccess();
    }

    @Override
    public void onAdShown() {
        LogFactory.getLogger().i(TAG, () -> "onAdShown");
        callVideoAdShow();
    }

}
