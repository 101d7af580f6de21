// Stand-in for the ToBid / WindMill SDK custom-network native adapter base
// (com.velrilio.sdk.custom.WMCustomNativeAdapter).
package com.velrilio.sdk.custom;

import java.util.List;

public abstract class WMCustomNativeAdapter extends WMCustomAdapter {

    private int nativeAdType;
    private int nativeSubType;

    public void setNativeTypes(int nativeAdType, int nativeSubType) {
        this.nativeAdType = nativeAdType;
        this.nativeSubType = nativeSubType;
    }

    public int getNativeAdType() {
        return nativeAdType;
    }

    public int getNativeSubType() {
        return nativeSubType;
    }

    public boolean isExpressRender() {
        return false;
    }

    public void callLoadSuccess(List<WMCustomNativeAdData> ads) {
        callLoaded(ads);
    }
}
