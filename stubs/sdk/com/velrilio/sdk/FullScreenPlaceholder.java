// Part of the ToBid / WindMill SDK stand-in: the plain full-screen placeholder that its reward and
// interstitial ads put over the activity. Tapping the body is a click; the close button closes it.
package com.velrilio.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

public final class FullScreenPlaceholder {

    private final FrameLayout overlay;

    private FullScreenPlaceholder(FrameLayout overlay) {
        this.overlay = overlay;
    }

    public static FullScreenPlaceholder show(Activity activity, String label, Runnable onClick, Runnable onClose) {
        FrameLayout overlay = new FrameLayout(activity);
        overlay.setBackgroundColor(Color.BLACK);
        View body = PlaceholderAdView.create(activity, label);
        body.setOnClickListener(v -> onClick.run());
        overlay.addView(body, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Button close = new Button(activity);
        close.setText("关闭");
        close.setContentDescription("ad_close");
        overlay.addView(close, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END));
        FullScreenPlaceholder placeholder = new FullScreenPlaceholder(overlay);
        close.setOnClickListener(v -> {
            placeholder.remove();
            onClose.run();
        });
        ViewGroup root = activity.findViewById(android.R.id.content);
        if (root != null) {
            root.addView(overlay, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return placeholder;
    }

    public void remove() {
        if (overlay.getParent() instanceof ViewGroup) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        }
    }
}
