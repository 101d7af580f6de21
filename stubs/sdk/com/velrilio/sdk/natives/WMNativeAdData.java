// Stand-in for the ToBid / WindMill SDK native ad data (com.velrilio.sdk.natives.WMNativeAdData):
// the ad's assets, its render/bind calls and the listeners the app sets on it.
package com.velrilio.sdk.natives;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.core.api.ad.feed.WMImage;
import com.velrilio.sdk.models.AdInfo;

import java.util.List;

public abstract class WMNativeAdData {

    public interface NativeAdInteractionListener {
        void onADExposed(AdInfo adInfo);

        void onADClicked(AdInfo adInfo);

        void onADRenderSuccess(AdInfo adInfo, View view, float width, float height);

        void onADError(AdInfo adInfo, WindMillError error);
    }

    public interface WMDislikeInteractionCallback {
        void onShow();

        void onSelected(int position, String value, boolean enforce);

        void onCancel();
    }

    public interface AppInfo {
        String getAppName();

        String getDeveloperName();

        String getAppVersion();

        String getPrivacyUrl();

        String getPermissionInfoUrl();

        String getFunctionDescUrl();
    }

    protected String title;
    protected String desc;
    protected String iconUrl;
    protected String ctaText;
    protected Bitmap adLogo;
    protected int interactionType;
    protected int adPatternType;
    protected int networkId;
    protected boolean expressAd;
    protected boolean nativeDrawAd;
    protected View expressAdView;
    protected List<WMImage> imageList;
    protected List<String> imageUrlList;
    protected AppInfo appInfo;
    protected AdInfo adInfo = new AdInfo("");
    protected NativeAdInteractionListener interactionListener;
    protected WMDislikeInteractionCallback dislikeCallback;

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getCTAText() {
        return ctaText;
    }

    public Bitmap getAdLogo() {
        return adLogo;
    }

    public int getInteractionType() {
        return interactionType;
    }

    public int getAdPatternType() {
        return adPatternType;
    }

    public int getNetworkId() {
        return networkId;
    }

    public boolean isExpressAd() {
        return expressAd;
    }

    public boolean isNativeDrawAd() {
        return nativeDrawAd;
    }

    public View getExpressAdView() {
        return expressAdView;
    }

    public List<WMImage> getImageList() {
        return imageList;
    }

    public List<String> getImageUrlList() {
        return imageUrlList;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public AdInfo getAdInfo() {
        return adInfo;
    }

    public void setInteractionListener(NativeAdInteractionListener listener) {
        this.interactionListener = listener;
    }

    public void setDislikeInteractionCallback(Activity activity, WMDislikeInteractionCallback callback) {
        this.dislikeCallback = callback;
        bindDislikeDialog(activity);
    }

    public abstract Object getOriginNativeAdData();

    public abstract void render();

    public abstract void bindDislikeDialog(Activity activity);

    public abstract void bindViewForInteraction(Context context, View nativeView, List<View> clickViews,
                                                List<View> creativeViews, View dislikeView);

    public abstract void bindImageViews(Context context, List<ImageView> imageViews, int imageError);

    public abstract void bindMediaView(Context context, ViewGroup mediaLayout);

    public void startVideo() {
    }

    public void resumeVideo() {
    }

    public void pauseVideo() {
    }

    public void stopVideo() {
    }

    public void destroy() {
        interactionListener = null;
        dislikeCallback = null;
        expressAdView = null;
    }
}
