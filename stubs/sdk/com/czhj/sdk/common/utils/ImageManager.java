// Stand-in for the Sigmob common image loader (com.czhj.sdk.common.utils.ImageManager), which no
// registry serves. Nothing is downloaded here: getBitmap reports a failed load and into() shows the
// placeholder (or error) resource.
package com.czhj.sdk.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

public class ImageManager {

    public interface BitmapLoadedListener {
        void onBitmapLoaded(Bitmap bitmap);

        void onBitmapLoadFailed();
    }

    public static class Request {
        private int placeholder;
        private int error;

        public Request placeholder(int resId) {
            this.placeholder = resId;
            return this;
        }

        public Request error(int resId) {
            this.error = resId;
            return this;
        }

        public void into(ImageView view) {
            int res = error != 0 ? error : placeholder;
            if (view != null && res != 0) view.setImageResource(res);
        }
    }

    private ImageManager() {
    }

    public static ImageManager with(Context context) {
        return new ImageManager();
    }

    public void getBitmap(String url, BitmapLoadedListener listener) {
        if (listener != null) listener.onBitmapLoadFailed();
    }

    public Request load(String url) {
        return new Request();
    }
}
