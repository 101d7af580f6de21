// Part of the ToBid / WindMill SDK stand-in: the plain placeholder express ad that WMNativeAd
// fills. render() builds a placeholder view and reports render success; the view reports exposure
// when attached and a click when tapped.
package com.velrilio.sdk.natives;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velrilio.sdk.PlaceholderAdView;
import com.velrilio.sdk.custom.WMCustomNativeAdData;
import com.velrilio.sdk.models.AdInfo;

import java.util.List;

/**
 * This stub has no network ad behind it: render() only makes a local placeholder view,
 * getOriginNativeAdData() gives null, and the image, media, dislike-dialog and video methods are
 * empty, where the real SDK binds and plays the loaded ad's assets.
 */
public class PlaceholderNativeAdData extends WMCustomNativeAdData {

    private final Context context;
    private boolean exposed;

    PlaceholderNativeAdData(Context context, String placementId) {
        this.context = context;
        this.adInfo = new AdInfo(placementId);
        setIsExpressAd(true);
        setIsNativeDrawAd(false);
        setInteractionType(0);
        setAdPatternType(2);
        setTitle("广告");
        setDesc("");
    }

    @Override
    public Object getOriginNativeAdData() {
        return null;
    }

    @Override
    public void render() {
        View view = expressAdView;
        if (view == null) {
            view = PlaceholderAdView.create(context, "广告");
            view.setOnClickListener(v -> callNativeAdClick());
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    if (!exposed) {
                        exposed = true;
                        callNativeAdShow();
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
            setExpressAdView(view);
        }
        callNativeAdRenderSuccess(view, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    @Override
    public void bindDislikeDialog(Activity activity) {
    }

    @Override
    public void bindViewForInteraction(Context context, View nativeView, List<View> clickViews,
                                       List<View> creativeViews, View dislikeView) {
        if (clickViews != null) {
            for (View v : clickViews) {
                if (v != null) v.setOnClickListener(x -> callNativeAdClick());
            }
        }
        if (dislikeView != null) {
            dislikeView.setOnClickListener(x -> callNativeAdDislikeSelect(0, "不感兴趣", true));
        }
    }

    @Override
    public void bindImageViews(Context context, List<ImageView> imageViews, int imageError) {
    }

    @Override
    public void bindMediaView(Context context, ViewGroup mediaLayout) {
    }

    @Override
    public void startVideo() {
    }

    @Override
    public void resumeVideo() {
    }

    @Override
    public void pauseVideo() {
    }

    @Override
    public void stopVideo() {
    }
}
