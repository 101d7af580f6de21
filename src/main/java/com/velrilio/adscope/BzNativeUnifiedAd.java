/*
 * Loads a self-rendered native ad through the third-party NativeUnifiedAd and hands its fields to
 * the host adapter. loadAd clears the shared nativeAdDataList, picks a timeout from the bidding
 * mode and builds the request with an anonymous listener. On success the response becomes a
 * BzNativeUnifiedAdData, which is stored, appended to the list and reported with the eCPM. Click
 * and show callbacks go to that stored data object, bidding results and resume go to the request,
 * and destroyAd releases both.
 */
package com.velrilio.adscope;

import android.app.Activity;
import android.content.Context;

import com.beizi.fusion.NativeUnifiedAd;
import com.beizi.fusion.NativeUnifiedAdListener;
import com.beizi.fusion.NativeUnifiedAdResponse;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.common.logger.LogFactory;
import com.velrilio.sdk.custom.WMCustomNativeAdapter;
import com.velrilio.sdk.models.WMBidResult;

import java.util.Map;

public class BzNativeUnifiedAd extends BzNativeAd {

    private static final String TAG = "adscope." + BzNativeUnifiedAd.class.getSimpleName();

    private NativeUnifiedAd bzNativeUnifiedAd;
    /**
     * Holds the data object from the latest successful load, so that click and show callbacks,
     * which carry no ad reference, can reach it; destroyAd clears it.
     */
    private BzNativeUnifiedAdData nativeUnifiedAdData;

    public BzNativeUnifiedAd(WMCustomNativeAdapter customNativeAdapter, AdListener listener) {
        super(customNativeAdapter, listener);
    }

    @Override
    public void loadAd(Context context, String adUnitId, Map<String, Object> serverExtra, Map<String, Object> localExtra) {
        if (nativeAdapter != null) {
            try {
                // Cleared because the success callback appends to this list and then reports all
                // of it.
                nativeAdDataList.clear();
                final int loadTimeout;
                // -1: no bidding
                if (nativeAdapter.getBiddingType() != -1) {
                    loadTimeout = nativeAdapter.getBidTimeout();
                } else {
                    loadTimeout = nativeAdapter.getLoadTimeout();
                }
                // A non-positive timeout falls back to 5000; for example, a load timeout of -1
                // with no bidding gives 5000.
                int finalLoadTimeout = (loadTimeout <= 0) ? 5000 : loadTimeout;
                LogFactory.getLogger().i(TAG, () -> "loadTimeout: " + finalLoadTimeout);
                bzNativeUnifiedAd = new NativeUnifiedAd(context, adUnitId, new NativeUnifiedAdListener() {

                    @Override
                    public void onAdLoaded(NativeUnifiedAdResponse response) {

                        LogFactory.getLogger().i(TAG, () -> "onAdLoaded");

                        // Reported as a failure with internal code 143 when the response is null
                        // or the request says it is not loaded; the isLoaded check is skipped if
                        // the request field is null.
                        if (response == null || (bzNativeUnifiedAd != null && !bzNativeUnifiedAd.isLoaded())) {
                            if (listener != null) {
                                TBError tbAdError = TBError.ERROR_ADN_LOAD.copy();
                                tbAdError.setInternalCode(143);
                                tbAdError.setMessage(tbAdError.getMessage() + ": 加载回调的参数广告对象/列表为空");
                                listener.onNativeAdFailToLoad(new WMAdapterError(
                                        tbAdError.getErrorCode(),
                                        tbAdError.getExtraErrorCode(),
                                        tbAdError.getMessage()));
                            }
                            return;
                        }

                        int eCPM = 0;
                        if (bzNativeUnifiedAd != null) {
                            eCPM = bzNativeUnifiedAd.getECPM();
                        }
                        // The context passed to loadAd is reused here for the data object's logo
                        // download.
                        nativeUnifiedAdData = new BzNativeUnifiedAdData(response, context);
                        nativeAdDataList.add(nativeUnifiedAdData);
                        if (listener != null) {
                            listener.onNativeAdLoadSuccess(nativeAdDataList, eCPM);
                        }

                    }

                    @Override
                    public void onAdFailed(int i) {

                        LogFactory.getLogger().i(TAG, () -> "onAdFailed: " + i);

                        if (listener != null) {
                            // The network's integer code is passed through unchanged as the error
                            // code.
                            listener.onNativeAdFailToLoad(new WMAdapterError(i, TBError.ERROR_ADN_LOAD.getMessage()));
                        }
                    }

                    @Override
                    public void onAdClick() {

                        LogFactory.getLogger().i(TAG, () -> "onAdClick");

                        if (nativeUnifiedAdData != null) {
                            nativeUnifiedAdData.callNativeAdClick();
                        }
                    }

                    @Override
                    public void onAdShown() {

                        LogFactory.getLogger().i(TAG, () -> "onAdShown");

                        if (nativeUnifiedAdData != null) {
                            nativeUnifiedAdData.callNativeAdShow();
                        }
                    }
                }, finalLoadTimeout, 3);
                // 0: server-side bidding
                if (nativeAdapter.getBiddingType() == 0) {
                    bzNativeUnifiedAd.setBidResponse(nativeAdapter.getHbResponseStr());
                }
                // The network's own logo is hidden; the data object separately downloads the
                // response's logo URL and sets it with setAdLogo.
                bzNativeUnifiedAd.setHideAdLogo(true);
                bzNativeUnifiedAd.loadAd();
            } catch (Throwable e) {
                if (listener != null) {
                    TBError tbAdError = TBError.ERROR_ADN_LOAD.copy();
                    tbAdError.setInternalCode(142);
                    tbAdError.setMessage(tbAdError.getMessage() + ": 调用三方 load 方法异常崩溃: " + e.getMessage());
                    listener.onNativeAdFailToLoad(new WMAdapterError(
                            tbAdError.getErrorCode(),
                            tbAdError.getExtraErrorCode(),
                            tbAdError.getMessage()));
                }
            }
        }
    }

    @Override
    public void notifyBiddingResult(WMBidResult bidResult, Map<String, Object> extras) {
        // 上报竞价结果
        if (bzNativeUnifiedAd != null && bidResult != null) {
            if (bidResult.isWin) {
                bzNativeUnifiedAd.sendWinNotificationWithInfo(extras);
            }
            else {
                bzNativeUnifiedAd.sendLossNotificationWithInfo(extras);
            }
        }
    }

    @Override
    public void onResume(Activity activity) {
        if (bzNativeUnifiedAd != null) {
            bzNativeUnifiedAd.resume();
        }
    }

    /**
     * Pause is not forwarded to the request, unlike resume.
     */
    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public boolean isExpressRender() {
        return false;
    }

    @Override
    public Object getChannelObject() {
        // Returns the live request, or null before the first load and after destroyAd.
        return bzNativeUnifiedAd;
    }

    @Override
    public void destroyAd() {
        // The request is destroyed and both fields are cleared before super.destroyAd, so
        // callbacks that arrive later find nothing to relay to.
        if (bzNativeUnifiedAd != null) {
            bzNativeUnifiedAd.destroy();
            bzNativeUnifiedAd = null;
        }
        nativeUnifiedAdData = null;
        super.destroyAd();
    }

}
