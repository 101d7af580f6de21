// Stand-in for the ToBid / WindMill SDK custom-network native data base
// (com.velrilio.sdk.custom.WMCustomNativeAdData): setters for the assets an adapter copies in, and
// the call* methods that pass the network's events to the listeners the app set.
package com.velrilio.sdk.custom;

import android.graphics.Bitmap;
import android.view.View;

import com.velrilio.sdk.core.api.ad.feed.WMImage;
import com.velrilio.sdk.natives.WMNativeAdData;

import java.util.List;

public abstract class WMCustomNativeAdData extends WMNativeAdData {

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setCTAText(String ctaText) {
        this.ctaText = ctaText;
    }

    public void setAdLogo(Bitmap adLogo) {
        this.adLogo = adLogo;
    }

    public void setInteractionType(int interactionType) {
        this.interactionType = interactionType;
    }

    public void setAdPatternType(int adPatternType) {
        this.adPatternType = adPatternType;
    }

    public void setIsExpressAd(boolean expressAd) {
        this.expressAd = expressAd;
    }

    public void setIsNativeDrawAd(boolean nativeDrawAd) {
        this.nativeDrawAd = nativeDrawAd;
    }

    public void setExpressAdView(View view) {
        this.expressAdView = view;
    }

    public void setImageList(List<WMImage> imageList) {
        this.imageList = imageList;
    }

    public void setImageUrlList(List<String> imageUrlList) {
        this.imageUrlList = imageUrlList;
    }

    public void callNativeAdShow() {
        if (interactionListener != null) interactionListener.onADExposed(adInfo);
    }

    public void callNativeAdClick() {
        if (interactionListener != null) interactionListener.onADClicked(adInfo);
    }

    public void callNativeAdRenderSuccess(View view, float width, float height) {
        if (interactionListener != null) interactionListener.onADRenderSuccess(adInfo, view, width, height);
    }

    public void callNativeAdDislikeSelect(int position, String value, boolean enforce) {
        if (dislikeCallback != null) dislikeCallback.onSelected(position, value, enforce);
    }
}
