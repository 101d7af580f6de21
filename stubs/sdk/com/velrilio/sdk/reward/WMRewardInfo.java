// Stand-in for the ToBid / WindMill SDK reward info (com.velrilio.sdk.reward.WMRewardInfo).
package com.velrilio.sdk.reward;

public class WMRewardInfo {

    public final String trans_id;

    public WMRewardInfo(String transId) {
        this.trans_id = transId;
    }
}
