// Stand-in for the ToBid / WindMill SDK feed image (com.velrilio.sdk.core.api.ad.feed.WMImage).
package com.velrilio.sdk.core.api.ad.feed;

public interface WMImage {
    int getWidth();

    int getHeight();

    String getImageUrl();

    boolean isValid();
}
