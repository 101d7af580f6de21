// Stand-in for the ToBid / WindMill SDK bidding result (com.velrilio.sdk.models.WMBidResult).
package com.velrilio.sdk.models;

public class WMBidResult {

    public boolean isWin;
    public String winEcpm;

    public WMBidResult(boolean isWin, String winEcpm) {
        this.isWin = isWin;
        this.winEcpm = winEcpm;
    }
}
