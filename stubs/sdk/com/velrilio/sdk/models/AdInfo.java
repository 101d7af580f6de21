// Stand-in for the ToBid / WindMill SDK ad info (com.velrilio.sdk.models.AdInfo).
package com.velrilio.sdk.models;

import java.util.UUID;

public class AdInfo {

    private final String placementId;
    private final String loadId = UUID.randomUUID().toString();

    public AdInfo(String placementId) {
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getLoadId() {
        return loadId;
    }
}
