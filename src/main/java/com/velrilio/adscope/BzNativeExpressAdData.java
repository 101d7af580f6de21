/*
 * Wraps a view that the ad network has already built as express ad data for the host. The view is
 * handed over at construction, and render reports success with its measured size. The binding and
 * video hooks do nothing, because the view arrives complete.
 */
package com.velrilio.adscope;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velrilio.sdk.custom.WMCustomNativeAdData;

import java.util.List;

public class BzNativeExpressAdData extends WMCustomNativeAdData {

    private View bzNativeAd;

    /**
     * A null view leaves every setter uncalled, so getOriginNativeAdData returns null and render
     * does nothing.
     */
    public BzNativeExpressAdData(View view) {
        if (view != null) {
            bzNativeAd = view;
            setExpressAdView(view);
            setIsExpressAd(true);
            setIsNativeDrawAd(false);
            setInteractionType(0);
            setAdPatternType(0);
        }
    }

    @Override
    public Object getOriginNativeAdData() {
        return bzNativeAd;
    }

    @Override
    public void render() {
        if (bzNativeAd != null) {
            // The measured sizes are 0 if the view has not been measured yet.
            callNativeAdRenderSuccess(bzNativeAd, bzNativeAd.getMeasuredWidth(), bzNativeAd.getMeasuredHeight());
        }
    }

    @Override
    public void bindDislikeDialog(Activity activity) {

    }

    @Override
    public void bindViewForInteraction(Context context, View nativeView, List<View> cusImageViews, List<View> cusTitleViews, View cusDislikeView) {
    }

    @Override
    public void bindImageViews(Context context, List<ImageView> imageViews, int imageError) {
    }

    @Override
    public void bindMediaView(Context context, ViewGroup videoView) {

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

    @Override
    public void destroy() {
        super.destroy();
        // After this, render and getOriginNativeAdData behave as they do for a null view.
        if (bzNativeAd != null) {
            bzNativeAd = null;
        }
    }
}
