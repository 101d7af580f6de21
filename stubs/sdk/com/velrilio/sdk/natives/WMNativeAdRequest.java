// Stand-in for the ToBid / WindMill SDK native request (com.velrilio.sdk.natives.WMNativeAdRequest).
package com.velrilio.sdk.natives;

import java.util.Map;

public class WMNativeAdRequest {

    private final String placementId;
    private final String userId;
    private final Map<String, Object> options;

    public WMNativeAdRequest(String placementId, String userId, Map<String, Object> options) {
        this.placementId = placementId;
        this.userId = userId;
        this.options = options;
    }

    public String getPlacementId() {
        return placementId;
    }

    public Map<String, Object> getOptions() {
        return options;
    }
}
