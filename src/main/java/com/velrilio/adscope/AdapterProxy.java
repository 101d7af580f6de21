package com.velrilio.adscope;

import android.content.Context;

import com.velrilio.sdk.models.WMBidResult;

import java.util.HashMap;
import java.util.Map;

/**
 * Bidding helpers shared by the Beizi adapters.
 */
public final class AdapterProxy {

    private AdapterProxy() {
    }

    /**
     * Beizi bids on the server side (the response string comes through getHbResponseStr), so no
     * client token is sent.
     */
    public static Map<String, String> getBiddingToken(Context context, Map<String, Object> requestInfo, Map<String, Object> adInfo) {
        return null;
    }

    /** The win/loss notice for the network: the outcome and the winning price. */
    public static Map<String, String> buildBiddingInfo(WMBidResult result) {
        Map<String, String> map = new HashMap<>();
        map.put("isWin", String.valueOf(result.isWin));
        if (result.winEcpm != null) {
            map.put("winPrice", result.winEcpm);
        }
        return map;
    }
}
