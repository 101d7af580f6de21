// Stand-in for the ToBid / WindMill SDK native load listener
// (com.velrilio.sdk.natives.WMNativeAdLoadListener).
package com.velrilio.sdk.natives;

import com.velrilio.sdk.WindMillError;

import java.util.List;

public interface WMNativeAdLoadListener {
    void onError(WindMillError error, String placementId);

    void onFeedAdLoad(List<?> list, String placementId);
}
