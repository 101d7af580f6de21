// Stand-in for the Beizi / AdScope self-render response (com.beizi.fusion.NativeUnifiedAdResponse):
// a plain placeholder with a title and no images or video.
package com.beizi.fusion;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

public class NativeUnifiedAdResponse {

    private final FrameLayout container;
    private final NativeUnifiedAdListener listener;

    NativeUnifiedAdResponse(Context context, NativeUnifiedAdListener listener) {
        this.container = new FrameLayout(context);
        this.listener = listener;
    }

    public String getTitle() {
        return "广告";
    }

    public String getDescription() {
        return "";
    }

    public String getIconUrl() {
        return null;
    }

    public String getActionText() {
        return null;
    }

    public String getAdLogoUrl() {
        return null;
    }

    public String getImageUrl() {
        return null;
    }

    public List<String> getImgList() {
        return null;
    }

    public boolean isVideo() {
        return false;
    }

    public View getVideoView() {
        return null;
    }

    public ViewGroup getViewContainer() {
        return container;
    }

    public void registerViewForInteraction(List<View> clickViews) {
        if (clickViews != null) {
            for (View v : clickViews) {
                if (v != null) v.setOnClickListener(x -> listener.onAdClick());
            }
        }
        listener.onAdShown();
    }
}
