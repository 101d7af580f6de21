/*
 * Turns one unified native ad response into host-facing ad data and binds the host's views to it.
 * The constructor copies the title, description, icon, call-to-action text, pattern type and image
 * URLs, and starts an asynchronous logo download. The host then calls bindViewForInteraction to
 * wrap its ad view in the response's container and register click views, bindImageViews to load
 * images into its image views, and bindMediaView to place the video. Every bind call works only
 * while the response is held, and destroy drops it.
 */
package com.velrilio.adscope;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.beizi.fusion.NativeUnifiedAdResponse;
import com.czhj.sdk.common.utils.ImageManager;
import com.velrilio.sdk.common.logger.LogFactory;
import com.velrilio.sdk.core.api.ad.feed.WMImage;
import com.velrilio.sdk.custom.WMCustomNativeAdData;

import java.util.ArrayList;
import java.util.List;

public class BzNativeUnifiedAdData extends WMCustomNativeAdData {

    private static final String TAG = "adscope." + BzNativeUnifiedAdData.class.getSimpleName();

    /**
     * Source for every bind call; it is null after destroy, which turns later bind calls into
     * no-ops.
     */
    private NativeUnifiedAdResponse bzNativeAdResponse;

    public BzNativeUnifiedAdData(NativeUnifiedAdResponse bzNativeAdResponse, Context context) {
        if (bzNativeAdResponse != null) {
            this.bzNativeAdResponse = bzNativeAdResponse;
            String actionText = bzNativeAdResponse.getActionText();
            // The call-to-action text is set only when it is non-empty; otherwise it stays unset.
            if (!TextUtils.isEmpty(actionText)) {
                setCTAText(actionText);
            }
            String adLogoUrl = bzNativeAdResponse.getAdLogoUrl();
            // The logo arrives asynchronously: setAdLogo runs only if the download succeeds, and a
            // failed download leaves no logo.
            if (context != null && !TextUtils.isEmpty(adLogoUrl)) {
                ImageManager.with(context).getBitmap(adLogoUrl, new ImageManager.BitmapLoadedListener() {

                    @Override
                    public void onBitmapLoaded(Bitmap bitmap) {
                        setAdLogo(bitmap);
                    }

                    @Override
                    public void onBitmapLoadFailed() {
                    }
                });
            }
            setTitle(bzNativeAdResponse.getTitle());
            setDesc(bzNativeAdResponse.getDescription());
            setIconUrl(bzNativeAdResponse.getIconUrl());
            setIsExpressAd(false);
            setIsNativeDrawAd(false);
            setInteractionType(0);
            // Video responses get pattern type 4, and all others get 2.
            if (bzNativeAdResponse.isVideo()) {
                setAdPatternType(4);
            } else {
                setAdPatternType(2);
            }
            List<String> imgList = bzNativeAdResponse.getImgList();
            // A non-empty image list takes precedence, and null entries are skipped, so [a, null,
            // b] yields the two images a and b in both lists.
            if (imgList != null && !imgList.isEmpty()) {
                List<WMImage> imageList = new ArrayList<>();
                List<String> urlList = new ArrayList<>();
                for (String url:imgList) {
                    if (url != null) {
                        urlList.add(url);
                        // Each image reports a width and height of 0 and is always valid; only the
                        // URL carries information.
                        imageList.add(new WMImage() {

                            @Override
                            public int getWidth() {
                                return 0;
                            }

                            @Override
                            public int getHeight() {
                                return 0;
                            }

                            @Override
                            public String getImageUrl() {
                                return url;
                            }

                            @Override
                            public boolean isValid() {
                                return true;
                            }

                        });
                    }
                }
                setImageList(imageList);
                setImageUrlList(urlList);
            } else {
                // Without an image list, a non-null single image URL becomes a one-element list;
                // if both are missing, no images are set.
                if (bzNativeAdResponse.getImageUrl() != null) {
                    String imageUrl = bzNativeAdResponse.getImageUrl();
                    List<WMImage> imageList = new ArrayList<>();
                    List<String> urlList = new ArrayList<>();
                    urlList.add(imageUrl);
                    imageList.add(new WMImage() {

                        @Override
                        public int getWidth() {
                            return 0;
                        }

                        @Override
                        public int getHeight() {
                            return 0;
                        }

                        @Override
                        public String getImageUrl() {
                            return imageUrl;
                        }

                        @Override
                        public boolean isValid() {
                            return true;
                        }

                    });
                    setImageList(imageList);
                    setImageUrlList(urlList);
                }
            }
        }
    }

    @Override
    public Object getOriginNativeAdData() {
        return bzNativeAdResponse;
    }

    @Override
    public void render() {

    }

    @Override
    public void bindDislikeDialog(Activity activity) {

    }

    @Override
    public void bindViewForInteraction(Context context, View nativeView, List<View> cusClickViews, List<View> cusCreativeViews, View cusDislikeView) {
        if (bzNativeAdResponse != null) {
            try {
                // The ad view's own layout params, or match-parent when it has none, are used both
                // for the view inside the container and for the container in the old parent.
                ViewGroup.LayoutParams layoutParams = nativeView.getLayoutParams();
                if (layoutParams == null) {
                    layoutParams = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                }
                ViewGroup viewContainer = bzNativeAdResponse.getViewContainer();
                // If the view is already attached, the container takes its place at the same
                // index. For example, parent children [A, view, B] become [A, container, B], with
                // the view inside the container.
                if (nativeView.getParent() != null) {
                    ViewGroup parentView = (ViewGroup) nativeView.getParent();
                    int index = parentView.indexOfChild(nativeView);
                    parentView.removeView(nativeView);
                    viewContainer.addView(nativeView, layoutParams);
                    parentView.addView(viewContainer, index, layoutParams);
                } else {
                    viewContainer.addView(nativeView, layoutParams);
                }
                // Creative views are appended to the caller's click list, which changes that list;
                // if the click list is null, nothing is merged and null is registered.
                if (cusClickViews != null && cusCreativeViews != null && !cusCreativeViews.isEmpty()) {
                    cusClickViews.addAll(cusCreativeViews);
                }
                bzNativeAdResponse.registerViewForInteraction(cusClickViews);
                if (cusDislikeView != null) {
                    // A tap on the dislike view is reported as a dislike selection with index 0
                    // and the reason adscope.
                    cusDislikeView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            callNativeAdDislikeSelect(0, "adscope", true);
                        }

                    });
                }
            } catch (Throwable e) {
                LogFactory.getLogger().e(() -> "adscope." + BzNativeUnifiedAdData.class.getSimpleName() + " bindViewForInteraction error: " + e.getMessage());
            }
        }
    }

    @Override
    public void bindImageViews(Context context, List<ImageView> cusImageViews, int imageError) {
        if (bzNativeAdResponse != null) {
            if (cusImageViews != null && !cusImageViews.isEmpty()) {
                // Video ads get no image binding; their media goes through bindMediaView.
                if (!bzNativeAdResponse.isVideo()) {
                    List<String> imgList =  bzNativeAdResponse.getImgList();
                    if (imgList == null || imgList.isEmpty()) {
                        String imageUrl = bzNativeAdResponse.getImageUrl();
                        if (TextUtils.isEmpty(imageUrl)) {
                            return;
                        }
                        imgList = new ArrayList<>();
                        imgList.add(imageUrl);
                    }
                    // Only as many views as there are URLs are filled; for example, three image
                    // views and one URL load only the first view.
                    int size = Math.min(cusImageViews.size(), imgList.size());
                    for (int i = 0; i < size; ++i) {
                        ImageView imageView = cusImageViews.get(i);
                        String originImageUrl = imgList.get(i);
                        // Null views and empty URLs are skipped; imageError serves as both the
                        // placeholder and the error image.
                        if (imageView != null && !TextUtils.isEmpty(originImageUrl)) {
                            ImageManager
                                    .with(context)
                                    .load(originImageUrl)
                                    .placeholder(imageError)
                                    .error(imageError)
                                    .into(imageView);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void bindMediaView(Context context, ViewGroup videoView) {
        if (bzNativeAdResponse != null) {
            try {
                // Nothing changes unless both the response's video view and the target group
                // exist.
                View nativeVideoView = bzNativeAdResponse.getVideoView();
                if (nativeVideoView != null && videoView != null) {
                    // The target is emptied first, so that repeated calls do not stack views.
                    videoView.removeAllViews();
                    ViewGroup viewContainer = bzNativeAdResponse.getViewContainer();
                    // The response's container is used when present, and the bare video view
                    // otherwise; either one fills the target with match-parent.
                    if (viewContainer != null) {
                        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT);
                        videoView.addView(viewContainer, layoutParams);
                    } else {
                        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT);
                        videoView.addView(nativeVideoView, layoutParams);
                    }
                }
            } catch (Throwable e) {
                LogFactory.getLogger().e(() -> "adscope." + BzNativeUnifiedAdData.class.getSimpleName() + " bindMediaView error: " + e.getMessage());
            }
        }
    }

    @Override
    public void destroy() {
        // super.destroy runs first, then the response is dropped, so later bind calls do nothing.
        super.destroy();
        bzNativeAdResponse = null;
    }

}
