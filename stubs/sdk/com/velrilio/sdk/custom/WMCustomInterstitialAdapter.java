// Stand-in for the ToBid / WindMill SDK custom-network interstitial adapter base
// (com.velrilio.sdk.custom.WMCustomInterstitialAdapter).
package com.velrilio.sdk.custom;

import android.app.Activity;

import com.velrilio.sdk.base.WMAdapterError;

import java.util.HashMap;
import java.util.Map;

public abstract class WMCustomInterstitialAdapter extends WMCustomAdapter {

    private int interstitialAdType;

    public void setInterstitialAdType(int interstitialAdType) {
        this.interstitialAdType = interstitialAdType;
    }

    public int getInterstitialAdType() {
        return interstitialAdType;
    }

    public abstract void showAd(Activity activity, HashMap<String, String> localExtra, Map<String, Object> serverExtra);

    public void callLoadSuccess() {
        callLoaded(null);
    }

    public void callVideoAdShow() {
        callEvent("show", null);
    }

    public void callVideoAdClick() {
        callEvent("click", null);
    }

    public void callVideoAdClosed() {
        callEvent("close", null);
    }

    public void callVideoAdPlayError(WMAdapterError error) {
        callEvent("playError", error);
    }
}
