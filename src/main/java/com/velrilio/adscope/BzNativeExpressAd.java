/*
 * Loads one express native ad through the third-party NativeAd and reports it to the host
 * adapter's listener. loadAd requires an Activity context, clears the shared nativeAdDataList, and
 * takes the view size from serverExtra, the template type from localExtra and a timeout from the
 * bidding mode. It then builds the request with this object as its listener. A loaded view is
 * wrapped in BzNativeExpressAdData, appended to the list and reported with its eCPM. Later click,
 * show and close callbacks go to every stored entry, while bidding results, resume and pause go to
 * the latest request.
 */
package com.velrilio.adscope;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.beizi.fusion.NativeAd;
import com.beizi.fusion.NativeAdListener;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.common.logger.LogFactory;
import com.velrilio.sdk.common.util.NumberUtils;
import com.velrilio.sdk.common.util.UIUtils;
import com.velrilio.sdk.custom.WMCustomNativeAdapter;
import com.velrilio.sdk.models.WMBidResult;

import java.util.Map;

public class BzNativeExpressAd extends BzNativeAd implements NativeAdListener {

    private static final String TAG = "adscope.bzNativeExpressAd";

    /**
     * Created anew on every loadAd call; bidding, lifecycle and eCPM calls act on whichever
     * instance was built last and do nothing while it is null.
     */
    private NativeAd bzNativeExpressAd;

    public BzNativeExpressAd(WMCustomNativeAdapter customNativeAdapter, AdListener listener) {
        super(customNativeAdapter, listener);
    }

    @Override
    public void loadAd(Context context, String adUnitId, Map<String, Object> serverExtra, Map<String, Object> localExtra) {
        if (nativeAdapter != null) {
            try {
                // A non-Activity context is rejected before any state changes: it is reported as a
                // load error with internal code 140, and no request is made.
                if (!(context instanceof Activity)) {
                    if (listener != null) {
                        TBError tbAdError = TBError.ERROR_ADN_LOAD.copy();
                        tbAdError.setInternalCode(140);
                        tbAdError.setMessage(tbAdError.getMessage() + ": 传入的 context 必须为 activity");
                        listener.onNativeAdFailToLoad(new WMAdapterError(
                                tbAdError.getErrorCode(),
                                tbAdError.getExtraErrorCode(),
                                tbAdError.getMessage()));
                    }
                    return;
                }
                // Entries from an earlier load are dropped here, because onAdLoaded appends and
                // then reports the whole list.
                nativeAdDataList.clear();
                // The width defaults to the screen width in dp and the height to 0; serverExtra
                // can override either with a non-zero value.
                float expressViewWidth = UIUtils.getScreenWidthDp(context);
                float expressViewHeight = 0;
                if(serverExtra != null) {
                    try {
                        Object objectWidth = serverExtra.get("ad_key_width");
                        if(objectWidth != null) {
                            // The cast works only for Integer values. For example, ad_key_width
                            // 320 with ad_key_height 0 gives 320 by 0, while a width stored as a
                            // Long throws and the catch restores the screen width.
                            int intWidth = (int) objectWidth;
                            if (intWidth != 0) {
                                expressViewWidth = intWidth;
                            }
                        }
                        Object objectHeight = serverExtra.get("ad_key_height");
                        if(objectHeight != null) {
                            int intHeight = (int) objectHeight;
                            if (intHeight != 0) {
                                expressViewHeight = intHeight;
                            }
                        }
                    } catch (Exception e) {
                        expressViewWidth = UIUtils.getScreenWidthDp(context);
                    }
                }
                int adVersion = 1;
                // If localExtra is null or the lookup throws, the template type stays 1; the stack
                // trace is printed only when debug logging is on.
                try {
                    Object object = localExtra.get("adTemplateType");
                    if(object != null) {
                        adVersion = NumberUtils.parseInt(object);
                    }
                } catch (Exception e) {
                    if(LogFactory.getLogger().isDebug())
                        e.printStackTrace();
                }
                final int loadTimeout;
                // -1: no bidding
                if (nativeAdapter.getBiddingType() != -1) {
                    loadTimeout = nativeAdapter.getBidTimeout();
                } else {
                    loadTimeout = nativeAdapter.getLoadTimeout();
                }
                // A non-positive timeout falls back to 5000, so a bid timeout of 0 becomes 5000.
                int finalLoadTimeout = (loadTimeout <= 0) ? 5000 : loadTimeout;
                LogFactory.getLogger().i(TAG, () -> "loadTimeout: " + finalLoadTimeout);
                float finalExpressViewWidth = expressViewWidth;
                float finalExpressViewHeight = expressViewHeight;
                int finalAdVersion = adVersion;
                LogFactory.getLogger().i(TAG, () -> "expressViewWidth: "+finalExpressViewWidth+" expressViewHeight: "+finalExpressViewHeight+" adVersion: "+ finalAdVersion+" loadTimeout: "+finalLoadTimeout);
                // This object is passed as the listener, so the onAd* callbacks below receive the
                // results of this request.
                bzNativeExpressAd = new NativeAd(context, adUnitId, this, finalLoadTimeout, adVersion);
                // 0: server-side bidding
                if (nativeAdapter.getBiddingType() == 0) {
                    bzNativeExpressAd.setBidResponse(nativeAdapter.getHbResponseStr());
                }
                bzNativeExpressAd.loadAd(expressViewWidth, expressViewHeight);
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
        if (bzNativeExpressAd != null && bidResult != null) {
            // The result is forwarded with the caller's extras; nothing is sent if no load has
            // created the request yet or if no bid result is given.
            if (bidResult.isWin) {
                bzNativeExpressAd.sendWinNotificationWithInfo(extras);
            }
            else {
                bzNativeExpressAd.sendLossNotificationWithInfo(extras);
            }
        }
    }

    @Override
    public void onResume(Activity activity) {
        if (bzNativeExpressAd != null) {
            bzNativeExpressAd.resume();
        }
    }

    @Override
    public void onPause(Activity activity) {
        if (bzNativeExpressAd != null) {
            bzNativeExpressAd.pause();
        }
    }

    @Override
    public void onAdFailed(int i) {
        if (listener != null) {
            listener.onNativeAdFailToLoad(new WMAdapterError(i, TBError.ERROR_ADN_LOAD.getMessage()));
        }
    }

    @Override
    public void onAdLoaded(final View view) {
        // A null view is reported as a failure with internal code 143 and is never added to the
        // list.
        if(view == null) {
            if(listener != null) {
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
        // The price is read from the request field before the local variable below reuses its
        // name; eCPM stays 0 if no request exists.
        int eCPM = 0;
        if (bzNativeExpressAd != null)
            eCPM = bzNativeExpressAd.getECPM();
        BzNativeExpressAdData bzNativeExpressAd = new BzNativeExpressAdData(view);
        // Each successful callback adds one entry, and the listener receives the full list
        // together with the price.
        nativeAdDataList.add(bzNativeExpressAd);
        if (listener != null) {
            listener.onNativeAdLoadSuccess(nativeAdDataList, eCPM);
        }
    }

    @Override
    public void onAdClick() {
        // Click, show and close events carry no ad reference, so each is relayed to every stored
        // entry; the cast relies on the list holding only BzNativeExpressAdData.
        if (nativeAdDataList != null && !nativeAdDataList.isEmpty()) {
            for (int i = 0; i < nativeAdDataList.size(); i++) {
                BzNativeExpressAdData bzNativeExpressAdData = (BzNativeExpressAdData) nativeAdDataList.get(i);
                bzNativeExpressAdData.callNativeAdClick();
            }
        }
    }

    @Override
    public void onAdShown() {
        if (nativeAdDataList != null && !nativeAdDataList.isEmpty()) {
            for (int i = 0; i < nativeAdDataList.size(); i++) {
                BzNativeExpressAdData bzNativeExpressAdData = (BzNativeExpressAdData) nativeAdDataList.get(i);
                bzNativeExpressAdData.callNativeAdShow();
            }
        }
    }

    @Override
    public void onAdClosed() {

    }

    @Override
    public void onAdClosed(View view) {
        // Closing the view is reported to every entry as a dislike selection with index 0 and the
        // reason adscope.
        if (nativeAdDataList != null && !nativeAdDataList.isEmpty()) {
            for (int i = 0; i < nativeAdDataList.size(); i++) {
                BzNativeExpressAdData bzNativeExpressAdData = (BzNativeExpressAdData) nativeAdDataList.get(i);
                bzNativeExpressAdData.callNativeAdDislikeSelect(0, "adscope", true);
            }
        }
    }
}
